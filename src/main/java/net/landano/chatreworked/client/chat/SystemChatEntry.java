/*
 * A chat row for non-player text. It wraps a component to the given width, caches the wrapped
 * lines for the last width, and draws each line over a translucent background with an optional
 * colored tag bar on the left. Its height is the line count times the metrics line height. styleAt
 * maps a point to a wrapped line and a horizontal offset to find the text style there.
 * clickTargetAt always returns null.
 */
package net.landano.chatreworked.client.chat;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5481;
import net.minecraft.class_7591;

import org.jetbrains.annotations.Nullable;

public final class SystemChatEntry implements ChatEntry {
    private final int tick;
    private final class_2561 component;
    @Nullable
    private final class_7591 tag;
    /**
     * Starts at -1 so that the first call with a real width always wraps the text.
     */
    private int cachedWidth = -1;
    private List<class_5481> cachedLines = List.of();

    public SystemChatEntry(int tick, class_2561 component, @Nullable class_7591 tag) {
        this.tick = tick;
        this.component = component;
        this.tag = tag;
    }

    @Override
    public int tick() {
        return tick;
    }

    @Override
    public int measure(class_327 font, int width) {
        updateCache(font, width);
        class_310 minecraft = class_310.method_1551();
        // Takes line height from metrics built from the live client rather than from a render
        // context.
        VanillaChatMetrics metrics = new VanillaChatMetrics(minecraft);
        return cachedLines.size() * metrics.lineHeight;
    }

    public class_2561 component() {
        return component;
    }

    public String copyText() {
        return component.getString();
    }

    @Override
    public void render(ChatRenderContext context, class_332 graphics, int x, int y, int width, int opacity, @Nullable ChatEntryHover hover, float highlightStrength) {
        updateCache(context.font(), width);
        VanillaChatMetrics metrics = context.metrics();
        boolean hovered = hover != null;
        // White text with opacity in the alpha byte; opacity is expected in 0..255, e.g. 128 gives
        // 0x80FFFFFF.
        int textColor = 0xFFFFFF | opacity << 24;
        double backgroundOpacity = context.minecraft().field_1690.method_42550().method_41753();
        // Scales the row opacity by the background-opacity option, e.g. 255 × 0.5 = 127; hovering
        // adds 60, capped at 255.
        int backgroundAlpha = (int) (opacity * backgroundOpacity);
        if (hovered) {
            backgroundAlpha = Math.min(255, backgroundAlpha + 60);
        }
        int backgroundColor = backgroundAlpha << 24;
        for (int i = 0; i < cachedLines.size(); i++) {
            int rowTop = y + i * metrics.lineHeight;
            int rowBottom = rowTop + metrics.lineHeight;
            // The text draws relative to the row's bottom edge, shifted by the spacing-dependent
            // offset.
            int textY = rowBottom + metrics.textYOffset;
            graphics.method_25294(x + metrics.backgroundLeft, rowTop, x + width + metrics.backgroundRightExtra, rowBottom, backgroundColor);
            if (tag != null) {
                int indicatorColor = tag.comp_899() | opacity << 24;
                // Draws a 2-pixel bar in the tag's color, from 4 to 2 pixels left of the text.
                graphics.method_25294(x - 4, rowTop, x - 2, rowBottom, indicatorColor);
            }
            graphics.method_35720(context.font(), cachedLines.get(i), x, textY, textColor);
        }
    }

    @Override
    @Nullable
    public class_2583 styleAt(ChatRenderContext context, double x, double y, int width) {
        updateCache(context.font(), width);
        int line = class_3532.method_15357(y / context.metrics().lineHeight);
        if (line < 0 || line >= cachedLines.size()) {
            return null;
        }
        return context.font().method_27527().method_30876(cachedLines.get(line), class_3532.method_15357(x));
    }

    @Override
    @Nullable
    public ChatClickTarget clickTargetAt(ChatRenderContext context, double x, double y, int width) {
        return null;
    }

    private void updateCache(class_327 font, int width) {
        // The text is re-wrapped only when the width changes; a different font at the same width
        // reuses the old lines.
        if (cachedWidth == width) {
            return;
        }
        cachedWidth = width;
        cachedLines = font.method_1728(component, width);
    }
}
