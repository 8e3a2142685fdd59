// Stand-in for Minecraft 1.21.1 TextHandler (intermediary class_5225): glyph advances and the style under an x offset.
package net.minecraft;

public class class_5225 {
    // Every code point is 6 px, a space 4 px; bold adds 1 px.
    static int advance(int codePoint, class_2583 style) {
        return (codePoint == ' ' ? 4 : 6) + (style.isBold() ? 1 : 0);
    }

    public class_2583 method_30876(class_5481 text, int x) {
        int[] left = {x};
        class_2583[] hit = {null};
        text.accept((index, style, cp) -> {
            if ((left[0] -= advance(cp, style)) >= 0) return true;
            hit[0] = style;
            return false;
        });
        return hit[0];
    }
}
