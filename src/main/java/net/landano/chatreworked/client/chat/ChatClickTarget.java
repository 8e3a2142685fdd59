package net.landano.chatreworked.client.chat;

import net.landano.chatreworked.client.render.PixelChatRenderer;

/**
 * Something clickable inside a chat entry. Returns true when the click was handled.
 */
@FunctionalInterface
public interface ChatClickTarget {
    boolean click(PixelChatRenderer renderer);
}
