/*
 * Each chat row supplies its creation tick, its height once wrapped to a width, its drawing, and
 * hit tests. The hit tests map a point inside the row to the text style under it or to a click
 * target; null means nothing is there.
 */
package net.landano.chatreworked.client.chat;

import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

public interface ChatEntry {
    int tick();

    int measure(class_327 font, int width);

    void render(ChatRenderContext context, class_332 graphics, int x, int y, int width, int opacity,
            @Nullable ChatEntryHover hover, float highlightStrength);

    @Nullable
    class_2583 styleAt(ChatRenderContext context, double x, double y, int width);

    @Nullable
    ChatClickTarget clickTargetAt(ChatRenderContext context, double x, double y, int width);
}
