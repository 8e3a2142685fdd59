package net.landano.chatreworked.client.screen;

/**
 * Marker for screens opened from chat; while one is open, ChatComponentMixin keeps the chat
 * focused.
 */
public interface ChatFocusedScreen {
}
