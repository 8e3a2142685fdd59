package net.landano.chatreworked.server.chat.image;

import java.util.UUID;

/**
 * One image of a chat message as the server keeps it. A placeholder from the manifest has no
 * bytes and no digest yet.
 */
public record ServerChatImage(
        UUID messageId,
        UUID imageId,
        int index,
        String fileName,
        byte[] previewBytes,
        byte[] fullBytes,
        String fullSha256
) {

    public boolean hasFull() {
        return fullBytes != null;
    }
}
