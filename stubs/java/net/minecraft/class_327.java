// Stand-in for Minecraft 1.21.1 TextRenderer (intermediary class_327): fixed-advance measuring, trimming and word wrapping.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;
    private final class_5225 handler = new class_5225();

    /**
     * Widths come from a fixed advance per character and style, not from the font glyph metrics
     * Minecraft reads, so results match the game's only where those advances agree.
     */
    public int width(class_5481 text) {
        int[] total = {0};
        text.accept((index, style, cp) -> {
            total[0] += class_5225.advance(cp, style);
            return true;
        });
        return total[0];
    }

    public int method_1727(String text) {
        return width(class_2561.method_43470(text).method_30937());
    }

    public int method_27525(class_5348 text) {
        return width(((class_2561) text).method_30937());
    }

    public String method_27523(String text, int maxWidth) {
        return method_27524(text, maxWidth, false);
    }

    // The longest prefix (or, backwards, suffix) of text that is at most maxWidth wide.
    public String method_27524(String text, int maxWidth, boolean backwards) {
        List<int[]> glyphs = new ArrayList<>(); // {index in text, advance}
        class_2561.method_43470(text).method_30937().accept((index, style, cp) -> glyphs.add(new int[]{index, class_5225.advance(cp, style)}));
        int width = 0;
        for (int k = 0; k < glyphs.size(); k++) {
            int[] glyph = glyphs.get(backwards ? glyphs.size() - 1 - k : k);
            if ((width += glyph[1]) > maxWidth) {
                return backwards ? text.substring(text.offsetByCodePoints(glyph[0], 1)) : text.substring(0, glyph[0]);
            }
        }
        return text;
    }

    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<Integer> cps = new ArrayList<>();
        List<class_2583> styles = new ArrayList<>();
        ((class_2561) text).method_30937().accept((index, style, cp) -> styles.add(style) && cps.add(cp));
        List<class_5481> lines = new ArrayList<>();
        int n = cps.size(), start = 0, width = 0, space = -1;
        for (int i = 0; i < n; i++) {
            int cp = cps.get(i), advance = class_5225.advance(cp, styles.get(i));
            if (cp == '\n') {
                lines.add(line(cps, styles, start, i));
                start = i + 1;
                width = 0;
                space = -1;
                continue;
            }
            while (width + advance > maxWidth && i > start) {
                if (cp == ' ') { // the space at the break is consumed
                    lines.add(line(cps, styles, start, i));
                    start = i + 1;
                    width = advance = 0;
                } else if (space >= start) { // break after the last word
                    lines.add(line(cps, styles, start, space));
                    start = space + 1;
                    width = 0;
                    for (int k = start; k < i; k++) width += class_5225.advance(cps.get(k), styles.get(k));
                } else { // a word wider than the line is split between characters
                    lines.add(line(cps, styles, start, i));
                    start = i;
                    width = 0;
                }
                space = -1;
            }
            if (cp == ' ' && start <= i) space = i;
            width += advance;
        }
        if (start < n) lines.add(line(cps, styles, start, n));
        return lines;
    }

    private static class_5481 line(List<Integer> cps, List<class_2583> styles, int from, int to) {
        return visitor -> {
            for (int k = from; k < to; k++) {
                if (!visitor.accept(k - from, styles.get(k), cps.get(k))) return false;
            }
            return true;
        };
    }

    public class_5225 method_27527() {
        return handler;
    }
}
