package net.landano.chatreworked.client.chat.image;

import java.util.UUID;

/**
 * One image of a chat message as the client knows it. Either byte array is null until it arrives.
 */
public record ClientChatImage(UUID messageId, UUID imageId, int index, String fileName,
        byte[] previewBytes, byte[] fullBytes) {
    public boolean hasFull() {
        return fullBytes != null;
    }
}
