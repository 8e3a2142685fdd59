/*
 * Client-side cache of message images, filled from three sources: a manifest that names each image
 * before any bytes arrive, preview bytes, and full bytes joined by ClientFullImageReceiver. Each
 * update builds a new ClientChatImage and copies over the fields it does not set from the previous
 * entry. Because of this, a preview arriving after a full image, or a manifest arriving after
 * either, keeps the bytes already held. All state is static and unsynchronized.
 */
package net.landano.chatreworked.client.chat.image;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;

/**
 * Images per message id, then per image id. Entries are replaced, never changed in place.
 */
public final class ClientChatImageStore {
    /**
     * The outer key is the message id and the inner key the image id. Inner maps are
     * LinkedHashMap, so insertion order is kept, though imagesForMessage sorts by index anyway.
     */
    private static final Map<UUID, Map<UUID, ClientChatImage>> images = new HashMap<>();

    private ClientChatImageStore() {
    }

    /**
     * Makes an entry per image before any bytes arrive; bytes already known are kept.
     */
    public static void putManifest(UUID messageId, List<ChatImageMeta> metas) {
        Map<UUID, ClientChatImage> messageImages = images.computeIfAbsent(messageId, ignored -> new LinkedHashMap<>());
        for (ChatImageMeta meta : metas) {
            ClientChatImage old = messageImages.get(meta.imageId());
            // The index and file name come from the manifest even if an earlier entry had others;
            // only the two byte arrays carry over.
            messageImages.put(meta.imageId(), new ClientChatImage(messageId, meta.imageId(), meta.index(), meta.fileName(),
                    old == null ? null : old.previewBytes(), old == null ? null : old.fullBytes()));
        }
    }

    public static void putPreview(UUID messageId, UUID imageId, int index, String fileName, byte[] bytes) {
        ClientChatImage old = image(messageId, imageId);
        // Any earlier full image is kept, and the new preview replaces any earlier one; an unknown
        // message gets its inner map created by put.
        put(new ClientChatImage(messageId, imageId, index, fileName, bytes, old == null ? null : old.fullBytes()));
    }

    public static void putFull(UUID messageId, UUID imageId, int index, String fileName, byte[] bytes) {
        ClientChatImage old = image(messageId, imageId);
        put(new ClientChatImage(messageId, imageId, index, fileName, old == null ? null : old.previewBytes(), bytes));
    }

    /**
     * A new list in index order; empty for an unknown message.
     */
    public static List<ClientChatImage> imagesForMessage(UUID messageId) {
        // Entries inserted with index 2 and then 0 come out as [0, 2]; Stream.toList returns an
        // unmodifiable list.
        return images.getOrDefault(messageId, Map.of()).values().stream()
                .sorted(Comparator.comparingInt(ClientChatImage::index))
                .toList();
    }

    /**
     * Drops all images of the message at once; a later preview or manifest for the same id would
     * create it again.
     */
    public static void removeMessage(UUID messageId) {
        images.remove(messageId);
    }

    public static void clear() {
        images.clear();
    }

    private static ClientChatImage image(UUID messageId, UUID imageId) {
        // Reads without creating an inner map, so looking up an unknown message leaves the store
        // unchanged.
        return images.getOrDefault(messageId, Map.of()).get(imageId);
    }

    private static void put(ClientChatImage image) {
        images.computeIfAbsent(image.messageId(), ignored -> new LinkedHashMap<>()).put(image.imageId(), image);
    }
}
