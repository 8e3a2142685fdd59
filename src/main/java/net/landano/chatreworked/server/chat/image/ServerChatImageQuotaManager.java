package net.landano.chatreworked.server.chat.image;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.config.ModConfigs;

/**
 * Keeps each player's stored image bytes (previews plus full images) under
 * maxServerStoredPerPlayerImageDataKiB. Touched on the server thread only.
 */
public final class ServerChatImageQuotaManager {

    private static final Map<UUID, StoredMessage> storedMessages = new HashMap<>();

    private ServerChatImageQuotaManager() {
    }

    /**
     * Records the message only when its bytes fit into what the owner has left. Storing a known id
     * again replaces its earlier size.
     */
    public static StoreResult tryStoreMessage(UUID owner, UUID messageId, List<ServerChatImage> images) {
        long limitBytes = ModConfigs.COMMON.get().images.maxServerStoredPerPlayerImageDataKiB * 1024L;
        long messageBytes = 0L;
        for (ServerChatImage image : images) {
            messageBytes += length(image.previewBytes()) + length(image.fullBytes());
        }
        long usedBytes = 0L;
        for (Map.Entry<UUID, StoredMessage> entry : storedMessages.entrySet()) {
            if (entry.getValue().owner().equals(owner) && !entry.getKey().equals(messageId)) {
                usedBytes += entry.getValue().bytes();
            }
        }
        // Never below zero, even after the limit has been lowered under what is already stored.
        long remainingBytes = Math.max(0L, limitBytes - usedBytes);
        boolean accepted = messageBytes <= remainingBytes;
        if (accepted) {
            storedMessages.put(messageId, new StoredMessage(owner, messageBytes));
        }
        return new StoreResult(accepted, messageBytes, remainingBytes, limitBytes);
    }

    public static void removeMessage(UUID messageId) {
        storedMessages.remove(messageId);
    }

    public static void clear() {
        storedMessages.clear();
    }

    private static long length(byte[] bytes) {
        return bytes == null ? 0L : bytes.length;
    }

    private record StoredMessage(UUID owner, long bytes) {
    }

    public record StoreResult(boolean accepted, long messageBytes, long remainingBytesBeforeStore, long limitBytes) {
    }
}
