package net.landano.chatreworked.server.chat.image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;

/**
 * The images of each message by message id and image id, touched on the server thread only.
 */
public final class ServerChatImageStore {

    private static final Map<UUID, Map<UUID, ServerChatImage>> images = new HashMap<>();

    private ServerChatImageStore() {
    }

    /**
     * Records the manifest's images without bytes, so they are known while processing runs.
     */
    public static void putPlaceholders(UUID messageId, List<ChatImageMeta> metas) {
        Map<UUID, ServerChatImage> messageImages = new HashMap<>();
        for (ChatImageMeta meta : metas) {
            messageImages.put(meta.imageId(), new ServerChatImage(messageId, meta.imageId(), meta.index(), meta.fileName(), null, null, null));
        }
        images.put(messageId, messageImages);
    }

    /**
     * Replaces whatever the message held, placeholders included, with the processed images.
     */
    public static void putImages(UUID messageId, List<ServerChatImage> processed) {
        Map<UUID, ServerChatImage> messageImages = new HashMap<>();
        for (ServerChatImage image : processed) {
            messageImages.put(image.imageId(), image);
        }
        images.put(messageId, messageImages);
    }

    public static Optional<ServerChatImage> image(UUID messageId, UUID imageId) {
        Map<UUID, ServerChatImage> messageImages = images.get(messageId);
        return messageImages == null ? Optional.empty() : Optional.ofNullable(messageImages.get(imageId));
    }

    /**
     * Placeholders count too. An unknown message gives an empty list.
     */
    public static List<ServerChatImage> imagesForMessage(UUID messageId) {
        Map<UUID, ServerChatImage> messageImages = images.get(messageId);
        if (messageImages == null) {
            return List.of();
        }
        List<ServerChatImage> result = new ArrayList<>(messageImages.values());
        result.sort(Comparator.comparingInt(ServerChatImage::index));
        return result;
    }

    public static void removeMessage(UUID messageId) {
        images.remove(messageId);
    }

    public static void clear() {
        images.clear();
    }
}
