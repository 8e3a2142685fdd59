// Stand-in for Minecraft 1.21.1 TextFieldWidget (intermediary class_342): text, cursor and selection, editing keys, and the changed listener.
package net.minecraft;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Every edit ends by calling the changed listener with the new text, and setText cuts the text to
 * the maximum length.
 */
public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private boolean focusUnlocked = true;
    private int selectionStart;
    private int selectionEnd;
    @Nullable
    private String suggestion;
    @Nullable
    private class_2561 placeholder;
    @Nullable
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public String method_1882() {
        return text;
    }

    public int method_1881() {
        return selectionStart;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        selectionStart = selectionEnd = this.text.length();
        changed();
    }

    // write: replaces the selection with the text, keeping only characters allowed in chat and within the maximum length.
    public void method_1867(String inserted) {
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        String allowed = inserted.codePoints().filter(cp -> cp != '§' && cp >= ' ' && cp != 127)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        int room = maxLength - text.length() + (end - start);
        if (allowed.length() > room) {
            allowed = allowed.substring(0, Math.max(0, room));
        }
        text = new StringBuilder(text).replace(start, end, allowed).toString();
        method_1875(start + allowed.length());
        method_1884(selectionStart);
        changed();
    }

    public void method_1875(int cursor) {
        selectionStart = Math.max(0, Math.min(cursor, text.length()));
    }

    public void method_1884(int index) {
        selectionEnd = Math.max(0, Math.min(index, text.length()));
    }

    public void method_1887(@Nullable String suggestion) {
        this.suggestion = suggestion;
    }

    public void method_1856(boolean focusUnlocked) {
        this.focusUnlocked = focusUnlocked;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            method_1852(text);
        }
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    private void changed() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }

    @Override
    public void method_25365(boolean focused) {
        if (focusUnlocked || focused) {
            super.method_25365(focused);
        }
    }

    // Backspace, Delete, Left, Right, Home and End; a code point at a time.
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22764 || !method_25370()) {
            return false;
        }
        int cursor = selectionStart;
        // Only these six keys are handled, and modifiers are ignored. Minecraft also handles
        // select-all, copy, cut and paste, word jumps with Control and selection with Shift.
        switch (keyCode) {
            case 259, 261 -> {
                if (selectionStart == selectionEnd) {
                    int other = step(cursor, keyCode == 259 ? -1 : 1);
                    method_1884(other);
                }
                method_1867("");
            }
            case 263, 262 -> {
                method_1875(step(cursor, keyCode == 263 ? -1 : 1));
                method_1884(selectionStart);
            }
            case 268, 269 -> {
                method_1875(keyCode == 268 ? 0 : text.length());
                method_1884(selectionStart);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private int step(int cursor, int offset) {
        try {
            return text.offsetByCodePoints(cursor, offset);
        } catch (IndexOutOfBoundsException exception) {
            return cursor;
        }
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!field_22764 || !method_25370() || chr == '§' || chr < ' ' || chr == 127) {
            return false;
        }
        method_1867(Character.toString(chr));
        return true;
    }

    // A click puts the cursor at the clicked character.
    @Override
    public void method_25348(double mouseX, double mouseY) {
        // No scroll offset or text inset is subtracted, unlike Minecraft, so the cursor position
        // is measured from the widget's left edge.
        method_1875(textRenderer.method_27523(text, (int) mouseX - method_46426()).length());
        method_1884(selectionStart);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the text, placeholder and suggestion are drawn; Minecraft also draws the
        // background, border, cursor and selection.
        if (text.isEmpty() && !method_25370() && placeholder != null) {
            context.method_27535(textRenderer, placeholder, method_46426(), method_46427(), 0x707070);
            return;
        }
        int end = context.method_51433(textRenderer, text, method_46426(), method_46427(), 0xE0E0E0, true);
        if (suggestion != null) {
            context.method_51433(textRenderer, suggestion, end, method_46427(), 0x808080, true);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
