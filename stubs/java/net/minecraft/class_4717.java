// Stand-in for Minecraft 1.21.1 ChatInputSuggestor (intermediary class_4717): the suggestion window above the chat input.
// Vanilla's own command and name suggestions are not reproduced; refresh leaves none, and the mod's
// CommandSuggestionsMixin fills in @mentions.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.Nullable;

public class class_4717 {
    final class_310 field_21597;
    private final class_437 owner;
    final class_342 field_21599;
    private final class_327 textRenderer;
    private final List<class_5481> field_21607 = new ArrayList<>();
    @Nullable
    private CompletableFuture<Suggestions> field_21611;
    @Nullable
    private List<Suggestion> window;
    private String typedText = "";
    private int selection;
    private boolean completed;
    private boolean completing;

    public class_4717(class_310 client, class_437 owner, class_342 textField, class_327 textRenderer) {
        this.field_21597 = client;
        this.owner = owner;
        this.field_21599 = textField;
        this.textRenderer = textRenderer;
    }

    // refresh
    public void method_23934() {
        if (!completing) {
            field_21599.method_1887(null);
            window = null;
        }
        field_21607.clear();
        field_21611 = Suggestions.empty();
    }

    // show: opens the window on the pending suggestions, if any.
    public void method_23920(boolean narrateFirstSuggestion) {
        if (field_21611 != null && field_21611.isDone() && !field_21611.join().isEmpty()) {
            window = field_21611.join().getList();
            typedText = field_21599.method_1882();
            selection = 0;
            completed = false;
        }
    }

    // clearWindow
    public void method_44931() {
        window = null;
    }

    // Up and Down pick a suggestion, Tab completes it, Escape closes the window; Tab with no window opens it.
    public boolean keyPressed(int keyCode) {
        if (window == null) {
            if (keyCode == 258 && owner.method_25399() == field_21599) {
                method_23920(true);
                return true;
            }
            return false;
        }
        switch (keyCode) {
            case 265 -> selection = Math.floorMod(selection - 1, window.size());
            case 264 -> selection = Math.floorMod(selection + 1, window.size());
            case 258 -> {
                if (completed) {
                    selection = (selection + 1) % window.size();
                }
                complete();
            }
            case 256 -> window = null;
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean mouseScrolled(double amount) {
        if (window == null) {
            return false;
        }
        selection = Math.floorMod(selection - (int) Math.signum(amount), window.size());
        return true;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (window == null) {
            return false;
        }
        // Rows are hit-tested over a stack of all suggestions, 12 px each, ending 3 px above the
        // field, with no horizontal check and no scroll offset.
        int top = field_21599.method_46427() - 3 - window.size() * 12;
        int row = (int) Math.floor((mouseY - top) / 12);
        if (row < 0 || row >= window.size()) {
            return false;
        }
        selection = row;
        complete();
        return true;
    }

    // Puts the selected suggestion into the text as it was typed when the window opened.
    private void complete() {
        Suggestion suggestion = window.get(selection);
        int start = suggestion.getRange().getStart();
        completing = true;
        field_21599.method_1852(typedText.substring(0, start) + suggestion.getText() + typedText.substring(suggestion.getRange().getEnd()));
        field_21599.method_1875(start + suggestion.getText().length());
        field_21599.method_1884(start + suggestion.getText().length());
        completing = false;
        completed = true;
    }

    public void render(class_332 context) {
        if (window == null) {
            return;
        }
        // Lists every suggestion as bare text with no backdrop, where Minecraft's window shows at
        // most a limited number of rows over a dark box and scrolls through the rest.
        int top = field_21599.method_46427() - 3 - window.size() * 12;
        for (int i = 0; i < window.size(); i++) {
            context.method_25303(textRenderer, window.get(i).getText(), field_21599.method_46426(), top + i * 12 + 2, i == selection ? 0xFFFF00 : 0xAAAAAA);
        }
    }
}
