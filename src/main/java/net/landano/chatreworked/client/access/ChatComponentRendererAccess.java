package net.landano.chatreworked.client.access;

import net.landano.chatreworked.client.render.PixelChatRenderer;

/**
 * Added to the chat component by ChatComponentMixin; hands out its PixelChatRenderer.
 */
public interface ChatComponentRendererAccess {
    PixelChatRenderer chatreworked$getRenderer();
}
