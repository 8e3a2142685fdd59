package net.landano.chatreworked.client.access;

/**
 * Added to the chat screen by ChatScreenMixin; rebuilds the image attachment chips.
 */
public interface AttachmentChipWidgetsAccess {
    void chatreworked$rebuildChipWidgets();
}
