/*
 * Derives chat line geometry from the line-spacing option. Spacing 0 gives lineHeight 9 and
 * textYOffset -8. Spacing 1 gives lineHeight 18 and textYOffset round(-16 + 4) = -12. The
 * horizontal background bounds and the chat x-translation are fixed constants.
 */
package net.landano.chatreworked.client.chat;

import net.minecraft.class_310;

public final class VanillaChatMetrics {
    public final int lineHeight;
    public final int textYOffset;
    public final int backgroundLeft;
    public final int backgroundRightExtra;
    public final int chatTranslateX;

    public VanillaChatMetrics(class_310 minecraft) {
        double lineSpacing = minecraft.field_1690.method_42546().method_41753();
        lineHeight = (int) (9.0 * (lineSpacing + 1.0));
        textYOffset = (int) Math.round((-8.0 * (lineSpacing + 1.0) + 4.0 * lineSpacing));
        backgroundLeft = -4;
        backgroundRightExtra = 8;
        chatTranslateX = 4;
    }

    public int visualLeft() {
        return backgroundLeft;
    }

    public int visualRight(int chatWidth) {
        return chatWidth + backgroundRightExtra;
    }

    public int screenVisualRight(int chatWidth) {
        return chatTranslateX + visualRight(chatWidth);
    }
}
