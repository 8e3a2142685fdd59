// Stand-in for Minecraft 1.21.1 DrawContext (intermediary class_332): draws no pixels; it records each text, image and
// tooltip drawn (position after the transform, text run by run with its style) as a line, and each fill.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Output goes only to the public drawn and fills lists. The scissor stack only decides whether
 * text and images are recorded, and the matrix stack moves the positions that are recorded.
 */
public class class_332 {
    private static final String[] CLICK_ACTIONS = {"open_url", "run_command", "suggest_command"};
    public final List<String> drawn = new ArrayList<>();
    // x1, y1, x2, y2 and ARGB colour of each fill, after the transform.
    public final List<int[]> fills = new ArrayList<>();
    private final class_4587 matrices = new class_4587();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    /**
     * This body is empty, whereas Minecraft's DrawContext flushes its buffered drawing to the
     * screen at this call.
     */
    public void method_51452() {
    }

    /**
     * Fills are recorded even when they lie outside an enabled scissor, while Minecraft clips them
     * to it.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[]{(int) matrices.x(Math.min(x1, x2)), (int) matrices.y(Math.min(y1, y2)),
                (int) matrices.x(Math.max(x1, x2)), (int) matrices.y(Math.max(y1, y2)), color});
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        method_25294(x, y, x + width, y + 1, color);
        method_25294(x, y + height - 1, x + width, y + height, color);
        method_25294(x, y + 1, x + 1, y + height - 1, color);
        method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(outer == null ? new int[]{x1, y1, x2, y2}
                : new int[]{Math.max(x1, outer[0]), Math.max(y1, outer[1]), Math.min(x2, outer[2]), Math.min(y2, outer[3])});
    }

    public void method_44380() {
        scissors.pop();
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_35719(font, text.method_30937(), centerX, y, color);
    }

    public void method_35719(class_327 font, class_5481 text, int centerX, int y, int color) {
        method_35720(font, text, centerX - font.width(text) / 2, y, color);
    }

    public int method_25303(class_327 font, String text, int x, int y, int color) {
        return method_35720(font, class_2561.method_43470(text).method_30937(), x, y, color);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_35720(font, text.method_30937(), x, y, color);
    }

    /**
     * The shadow flag is ignored, so nothing recorded shows the shadow that Minecraft draws when
     * the flag is true.
     */
    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        return method_25303(font, text, x, y, color);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_27535(font, text, x, y, color);
    }

    public int method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        int right = x + font.width(text);
        String runs = runs(text, color);
        if (!runs.isEmpty() && visible(x, y, right, y + font.field_2000)) {
            drawn.add("text " + position(x, y) + runs);
        }
        return right;
    }

    /**
     * This records the given point as it is, while Minecraft places the tooltip box offset from
     * that point and keeps it on screen.
     */
    public void method_51438(class_327 font, class_2561 text, int x, int y) {
        drawn.add("tooltip " + position(x, y) + " \"" + text.getString() + "\"");
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        image(texture, x, y, width, height);
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        image(texture, x, y, width, height);
    }

    private void image(class_2960 texture, int x, int y, int width, int height) {
        if (visible(x, y, x + width, y + height)) {
            drawn.add("image " + texture + " " + position(x, y) + " " + width + "x" + height);
        }
    }

    // Whether anything of the box is inside the scissor; the scissor is in GUI coordinates, untransformed.
    private boolean visible(int x1, int y1, int x2, int y2) {
        int[] scissor = scissors.peek();
        return scissor == null || matrices.x(x2) > scissor[0] && matrices.x(x1) < scissor[2]
                && matrices.y(y2) > scissor[1] && matrices.y(y1) < scissor[3];
    }

    private String position(int x, int y) {
        return Math.round(matrices.x(x)) + "," + Math.round(matrices.y(y));
    }

    // Consecutive characters of the same style make one run: [#rrggbb a=alpha flags click=... hover=... "text"].
    private static String runs(class_5481 text, int color) {
        StringBuilder out = new StringBuilder();
        StringBuilder run = new StringBuilder();
        class_2583[] runStyle = {null};
        text.accept((index, style, codePoint) -> {
            if (runStyle[0] != null && !runStyle[0].equals(style)) {
                out.append(' ').append(describe(runStyle[0], color, run));
                run.setLength(0);
            }
            runStyle[0] = style;
            run.appendCodePoint(codePoint);
            return true;
        });
        if (runStyle[0] != null) {
            out.append(' ').append(describe(runStyle[0], color, run));
        }
        return out.toString();
    }

    private static String describe(class_2583 style, int color, CharSequence text) {
        int rgb = style.getColor() != null ? style.getColor() : color & 0xFFFFFF;
        int alpha = (color & 0xFC000000) == 0 ? 255 : color >>> 24;
        StringBuilder out = new StringBuilder("[").append(String.format(Locale.ROOT, "#%06X", rgb));
        if (alpha != 255) {
            out.append(" a=").append(alpha);
        }
        if (style.isBold()) {
            out.append(" bold");
        }
        if (style.isItalic()) {
            out.append(" italic");
        }
        if (style.isUnderlined()) {
            out.append(" underline");
        }
        if (style.isStrikethrough()) {
            out.append(" strikethrough");
        }
        if (style.getClickEvent() != null) {
            out.append(" click=").append(CLICK_ACTIONS[style.getClickEvent().getAction().ordinal()]).append(':').append(style.getClickEvent().getValue());
        }
        if (style.getHoverEvent() != null && style.getHoverEvent().getValue() instanceof class_2561 hover) {
            out.append(" hover=").append(hover.getString());
        }
        return out.append(" \"").append(text).append("\"]").toString();
    }
}
