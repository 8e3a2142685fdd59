/*
 * Bundles the client, font, current tick, chat focus flag and line metrics that are handed to each
 * entry's render and hit-test calls.
 */
package net.landano.chatreworked.client.chat;

import net.minecraft.class_310;
import net.minecraft.class_327;

public record ChatRenderContext(
        class_310 minecraft,
        class_327 font,
        int currentTick,
        boolean chatFocused,
        VanillaChatMetrics metrics
) {
}
