/*
 * Holds the server-side state of a chat message whose images are still arriving: its text,
 * optional reply target, the images announced up front, and the bytes uploaded so far keyed by
 * image id. Each upload stores its bytes and refreshes the activity timestamp. hasAllImages
 * compares the uploads against the announced list, and uploadedBytes sums what is held.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.minecraft.class_3222;

public final class ServerPendingImageMessage {

    private final UUID messageId;
    private final UUID owner;
    private final String content;
    private final Optional<UUID> replyingTo;
    private final List<ChatImageMeta> expectedImages;
    /**
     * Bytes under an id absent from expectedImages are still stored and counted by uploadedBytes
     * but never affect hasAllImages; a repeat id replaces the earlier bytes.
     */
    private final Map<UUID, byte[]> uploadedImages = new HashMap<>();

    /**
     * Milliseconds since the epoch, set at construction and on each upload or touch call.
     */
    private long lastActivityAt;

    public ServerPendingImageMessage(
            UUID messageId,
            class_3222 owner,
            String content,
            Optional<UUID> replyingTo,
            List<ChatImageMeta> expectedImages
    ) {
        this.messageId = messageId;
        this.owner = owner.method_5667();
        this.content = content;
        this.replyingTo = replyingTo;
        // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list do not
        // alter what is expected.
        this.expectedImages = List.copyOf(expectedImages);
        this.lastActivityAt = System.currentTimeMillis();
    }

    public UUID messageId() {
        return messageId;
    }

    public UUID owner() {
        return owner;
    }

    public String content() {
        return content;
    }

    public Optional<UUID> replyingTo() {
        return replyingTo;
    }

    public List<ChatImageMeta> expectedImages() {
        return expectedImages;
    }

    public void putUploadedImage(UUID imageId, byte[] bytes) {
        uploadedImages.put(imageId, bytes);
        touch();
    }

    public byte[] uploadedImage(UUID imageId) {
        return uploadedImages.get(imageId);
    }

    public long uploadedBytes() {
        long total = 0L;
        // For example, two uploads of 1000 and 2500 bytes give 3500.
        for (byte[] bytes : uploadedImages.values()) {
            total += bytes.length;
        }
        return total;
    }

    public void touch() {
        this.lastActivityAt = System.currentTimeMillis();
    }

    public long lastActivityAt() {
        return lastActivityAt;
    }

    public boolean hasAllImages() {
        // With an empty expected list the loop never runs and the method returns true.
        for (ChatImageMeta image : expectedImages) {
            if (!uploadedImages.containsKey(image.imageId())) {
                return false;
            }
        }
        return true;
    }
}
