package net.landano.chatreworked.client.access;

/**
 * Added to the chat screen by ChatScreenMixin; moves focus back to the chat input.
 */
public interface ChatScreenFocusingAccess {
    void chatreworked$focusChatInput();
}
