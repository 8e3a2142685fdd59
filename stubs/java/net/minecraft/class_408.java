// Stand-in for Minecraft 1.21.1 ChatScreen (intermediary class_408): the chat input, its history and suggestions, sending
// chat or a command, scrolling the chat and clicking styled chat text. The mod's ChatScreenMixin hooks these methods.
package net.minecraft;

import java.util.List;

/**
 * Each key, scroll and click is first offered to field_21616. Only what it declines goes on to
 * history moves, sending, closing or the chat component.
 */
public class class_408 extends class_437 {
    protected class_342 field_2382;
    private String field_18973;
    private class_4717 field_21616;
    private int field_2387 = -1;
    private String field_2389 = "";

    public class_408(String originalChatText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.field_18973 = originalChatText;
    }

    @Override
    protected void method_25426() {
        this.field_2387 = field_22787.field_1705.method_1743().method_1809().size();
        this.field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43471("chat.editBox"));
        this.field_2382.method_1880(256);
        this.field_2382.method_1852(field_18973);
        this.field_2382.method_1863(this::method_2111);
        this.field_2382.method_1856(false);
        this.method_25429(field_2382);
        this.field_21616 = new class_4717(field_22787, this, field_2382, field_22793);
        this.field_21616.method_23934();
        this.method_25395(field_2382);
    }

    // onChatFieldUpdate
    private void method_2111(String text) {
        this.field_21616.method_23934();
    }

    @Override
    public void method_25432() {
        field_22787.field_1705.method_1743().method_1820();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (field_21616.keyPressed(keyCode)) {
            return true;
        }
        if (keyCode == 256) {
            field_22787.method_1507(null);
            return true;
        }
        if (keyCode == 257 || keyCode == 335) {
            method_44056(field_2382.method_1882(), true);
            field_22787.method_1507(null);
            return true;
        }
        if (keyCode == 265) {
            method_2114(-1);
            return true;
        }
        if (keyCode == 264) {
            method_2114(1);
            return true;
        }
        // Page Up and Page Down, which scroll the chat in Minecraft, are not handled here and fall
        // through to the parent screen.
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        verticalAmount = class_3532.method_15350(verticalAmount, -1.0, 1.0);
        if (field_21616.mouseScrolled(verticalAmount)) {
            return true;
        }
        if (!method_25442()) {
            verticalAmount *= 7.0;
        }
        field_22787.field_1705.method_1743().method_1802((int) verticalAmount);
        return true;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_21616.mouseClicked(mouseX, mouseY, button)) {
            return true;
        }
        if (button == 0) {
            class_338 chatHud = field_22787.field_1705.method_1743();
            if (chatHud.method_27146(mouseX, mouseY)) {
                return true;
            }
            class_2583 style = chatHud.method_1816(mouseX, mouseY);
            if (style != null && method_25430(style)) {
                field_18973 = field_2382.method_1882();
                return true;
            }
        }
        return field_2382.method_25402(mouseX, mouseY, button) || super.method_25402(mouseX, mouseY, button);
    }

    @Override
    protected void insertText(String text, boolean override) {
        if (override) {
            field_2382.method_1852(text);
        } else {
            field_2382.method_1867(text);
        }
    }

    // setChatFromHistory: moves through the sent messages; past the newest, the draft comes back.
    public void method_2114(int offset) {
        List<String> history = field_22787.field_1705.method_1743().method_1809();
        int index = class_3532.method_15340(field_2387 + offset, 0, history.size());
        if (index == field_2387) {
            return;
        }
        if (index == history.size()) {
            field_2387 = index;
            field_2382.method_1852(field_2389);
            return;
        }
        if (field_2387 == history.size()) {
            field_2389 = field_2382.method_1882();
        }
        field_2382.method_1852(history.get(index));
        field_2387 = index;
    }

    // sendMessage: normalised text; nothing for empty text, a command for text starting with '/', chat otherwise.
    public void method_44056(String chatText, boolean addToHistory) {
        chatText = method_44054(chatText);
        if (chatText.isEmpty()) {
            return;
        }
        if (addToHistory) {
            field_22787.field_1705.method_1743().method_1803(chatText);
        }
        if (chatText.startsWith("/")) {
            field_22787.method_1562().method_45730(chatText.substring(1));
        } else {
            field_22787.method_1562().method_45729(chatText);
        }
    }

    // normalize: trimmed, runs of whitespace made one space, cut to 256 characters.
    public String method_44054(String chatText) {
        String normalized = chatText.trim().replaceAll("\\s+", " ");
        return normalized.length() > 256 ? normalized.substring(0, 256) : normalized;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The colour is a fixed half-transparent black, while Minecraft takes it from the text
        // background opacity option.
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        field_2382.method_25394(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        field_21616.render(context);
        class_2583 style = field_22787.field_1705.method_1743().method_1816(mouseX, mouseY);
        // Only text hovers are shown here; Minecraft also shows item and entity hover cards.
        if (style != null && style.getHoverEvent() != null && style.getHoverEvent().getValue() instanceof class_2561 text) {
            context.method_51438(field_22793, text, mouseX, mouseY);
        }
    }
}
