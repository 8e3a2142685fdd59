/*
 * Handles chat messages that carry images on the server, from the first manifest to the final
 * previews. A client announces a message with startMessage, then streams each image through
 * startUpload, receiveChunk and finishUpload, and closes with finishMessage. finishMessage hands
 * the collected bytes to a one-thread worker, and the worker posts every outcome back through
 * server.execute. On success the images are quota-checked, stored and previewed to the audience,
 * and requests for full images are answered or queued until the images are ready. All bookkeeping
 * lives in static maps shared by these handlers, and every failure goes through rejectMessage,
 * which deletes the whole message.
 */
package net.landano.chatreworked.server.chat.image;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageManifestS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImagePreviewS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadErrorS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.compat.sdlink.SDLinkCompat;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerChatImageTransactionManager {
    /**
     * Messages announced by startMessage whose images are still being uploaded, keyed by message
     * id; finishMessage moves an entry out of here into the processing maps.
     */
    private static final Map<UUID, ServerPendingImageMessage> pendingMessages = new HashMap<>();
    /**
     * Images being received chunk by chunk, keyed by the client's transfer id rather than the
     * message id, so one message can have several entries.
     */
    private static final Map<UUID, ServerIncomingImageUpload> incomingUploads = new HashMap<>();
    /**
     * These three processing structures are kept in step: finishMessage fills all three and
     * finishProcessing empties all three, and membership in this set decides whether a worker
     * result still applies.
     */
    private static final Set<UUID> processingMessages = new HashSet<>();
    private static final Map<UUID, UUID> processingMessageOwners = new HashMap<>();
    private static final Map<UUID, Long> processingMessageBytes = new HashMap<>();

    /**
     * Counted across both pending and processing messages, so a player with one of each cannot
     * start a third.
     */
    private static final int maxPendingMessagesPerPlayer = 2;
    /**
     * The byte budgets count finished uploaded bytes plus the declared totals of uploads still in
     * flight, so space is reserved when an upload starts, not as its chunks arrive.
     */
    private static final long maxPendingRawBytesPerPlayer = 128L * 1024L * 1024L;
    private static final long maxPendingRawBytesGlobal = 128L * 1024L * 1024L;
    private static final long maxProcessingRawBytesGlobal = 128L * 1024L * 1024L;
    /**
     * Both timeouts are measured from lastActivityAt by cleanupExpired.
     */
    private static final long pendingMessageTimeoutMs = 2L * 60L * 1000L;
    private static final long incomingUploadTimeoutMs = 45L * 1000L;
    private static final String ERROR_PREFIX = "gui.chatreworked.server_image_error.";
    private static final String ERROR_IMAGES_DISABLED = ERROR_PREFIX + "server_images_disabled";
    private static final String ERROR_INVALID_IMAGE_METADATA = ERROR_PREFIX + "invalid_image_metadata";
    private static final String ERROR_IMAGE_TOO_LARGE = ERROR_PREFIX + "image_too_large";
    private static final String ERROR_MANIFEST_MISMATCH = ERROR_PREFIX + "manifest_mismatch";
    private static final String ERROR_INVALID_CHUNK_COUNT = ERROR_PREFIX + "invalid_chunk_count";
    private static final String ERROR_INVALID_UPLOAD_DATA = ERROR_PREFIX + "invalid_upload_data";
    private static final String ERROR_INCOMPLETE_UPLOAD = ERROR_PREFIX + "incomplete_upload";
    private static final String ERROR_INTEGRITY_CHECK_FAILED = ERROR_PREFIX + "integrity_check_failed";
    private static final String ERROR_INCOMPLETE_MESSAGE = ERROR_PREFIX + "incomplete_message";
    private static final String ERROR_STORAGE_FAILED = ERROR_PREFIX + "storage_failed";
    private static final String ERROR_PROCESSING_FAILED = ERROR_PREFIX + "processing_failed";
    private static final String ERROR_QUOTA_EXCEEDED = ERROR_PREFIX + "quota_exceeded";

    /**
     * Converts the configured KiB limit to bytes and clamps it to the hard cap. For example, 2048
     * KiB gives 2,097,152 bytes, while 100,000 KiB gives 102,400,000, which is above the cap, so
     * the cap is returned. A zero or negative setting also falls back to the cap.
     */
    private static long maxRawImageBytes() {
        long configuredMax = ModConfigs.COMMON.get().images.maxImageSizeKiB * 1024L;
        // Hard cap of 64 MiB per uploaded image
        if (configuredMax <= 0L) {
            return 67108864L;
        }
        return Math.min(configuredMax, 67108864L);
    }

    /**
     * Record equality covers both ids, so a request is keyed to one image of one message.
     */
    private record ImageKey(UUID messageId, UUID imageId) {}

    /**
     * Players who asked for an image's full bytes while its store entry had none yet.
     * sendPendingFullImageRequests drains this after processing, and removeMessageData and
     * removePendingForPlayer prune it.
     */
    private static final Map<ImageKey, Set<UUID>> pendingFullImageRequests = new HashMap<>();

    /**
     * One worker thread and a queue bounded at four, so at most one message is processed while
     * four wait. The default abort policy makes a further execute throw
     * RejectedExecutionException, which finishMessage catches.
     */
    private static final ThreadPoolExecutor imageExecutor = new ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        new ArrayBlockingQueue<>(4),
        r -> {
            // Daemon threads do not keep the JVM alive at shutdown.
            var thread = new Thread(r, "ChatReworked Image Processor");
            thread.setDaemon(true);
            return thread;
        }
    );

    private static final ScheduledExecutorService cleanupExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
        var thread = new Thread(r, "ChatReworked Image Cleanup");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Volatile because the cleanup thread reads it while handlers write it; null means the
     * periodic task has nothing to do.
     */
    private static volatile MinecraftServer cleanupServer;

    static {
        // Every five seconds, after a five-second delay, the sweep is posted onto the server's own
        // executor, so the maps are only touched there. Exceptions from execute are swallowed
        // because a scheduleAtFixedRate task that throws is never run again.
        cleanupExecutor.scheduleAtFixedRate(() -> {
            var server = cleanupServer;
            if (server == null) {
                return;
            }
            try {
                server.execute(() -> cleanupExpired(server));
            } catch (RuntimeException ignored) {
            }
        }, 5L, 5L, TimeUnit.SECONDS);
    }

    private ServerChatImageTransactionManager() {}

    /**
     * Validates the manifest and the player's message count, then registers the pending message
     * and image placeholders. It creates the chat message right away with its image count and
     * sends the manifest to the audience, so clients can show slots before any bytes arrive.
     */
    public static void startMessage(ImageMessageStartC2SPacket packet, class_3222 sender) {
        activateCleanup(sender.field_13995);
        if (!ModConfigs.COMMON.get().images.allowImages) {
            sendUploadError(sender, packet.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }
        if (!isValidManifest(packet.images())) {
            sendUploadError(sender, packet.messageId(), ERROR_INVALID_IMAGE_METADATA);
            return;
        }
        // For example, one pending and one processing message for this player add up to 2, which
        // reaches the limit and is rejected.
        long activeMessages = pendingMessages.values().stream()
            .filter(message -> message.owner().equals(sender.method_5667()))
            .count() + processingMessageOwners.values().stream()
                .filter(owner -> owner.equals(sender.method_5667()))
                .count();
        if (activeMessages >= maxPendingMessagesPerPlayer) {
            // The count limit reports the generic processing-failed key, not the quota key.
            sendUploadError(sender, packet.messageId(), ERROR_PROCESSING_FAILED);
            return;
        }
        // A reused message id is dropped without any error packet, whether it is pending,
        // processing or already a chat message.
        if (pendingMessages.containsKey(packet.messageId())
            || processingMessages.contains(packet.messageId())
            || ServerCustomPlayerMessageManager.playerMessages.containsKey(packet.messageId())) {
            return;
        }

        ServerPendingImageMessage pending = new ServerPendingImageMessage(
            packet.messageId(),
            sender,
            packet.content(),
            packet.replyingTo(),
            packet.images()
        );
        pendingMessages.put(packet.messageId(), pending);
        // Placeholders let handleFullImageRequest find the image and queue requests before
        // processing finishes.
        ServerChatImageStore.putPlaceholders(packet.messageId(), packet.images());

        ServerCustomPlayerMessageManager.acceptNewMessage(
            sender,
            packet.content(),
            sender.method_7334().getName(),
            packet.replyingTo(),
            packet.images().size(),
            packet.messageId()
        );

        // The audience is read after acceptNewMessage has registered the message under this id.
        for (var player : ServerCustomPlayerMessageManager.audience(sender.field_13995, packet.messageId())) {
            ModNetworking.sendToPlayer(player, new ImageManifestS2CPacket(packet.messageId(), packet.images()));
        }
    }

    /**
     * Opens one image transfer after checking ownership, the size limit, a match with the
     * manifest, duplicates, the hash length, the byte budgets and the chunk count. Any failed
     * check rejects the whole message; duplicates are ignored without a reply.
     */
    public static void startUpload(ImageUploadStartC2SPacket packet, class_3222 sender) {
        activateCleanup(sender.field_13995);
        var message = pendingMessages.get(packet.messageId());
        if (message == null || !message.owner().equals(sender.method_5667())) {
            return;
        }

        if (!ModConfigs.COMMON.get().images.allowImages) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }
        // A non-positive declared size is rejected. The error carries the file name and the cap in
        // MiB, for example "64.00".
        if (packet.totalBytes() <= 0 || maxRawImageBytes() != 0L && packet.totalBytes() > maxRawImageBytes()) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_IMAGE_TOO_LARGE, packet.fileName(), formatMiB(maxRawImageBytes()));
            return;
        }

        // The image id must appear in the manifest, and both its index and its file name must
        // match the manifest entry.
        var expectedMeta = message.expectedImages().stream()
            .filter(meta -> meta.imageId().equals(packet.imageId()))
            .findFirst();
        if (expectedMeta.isEmpty()
            || expectedMeta.get().index() != packet.index()
            || !expectedMeta.get().fileName().equals(packet.fileName())) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_MANIFEST_MISMATCH);
            return;
        }
        // An image that has already finished, one already in flight under another transfer, or a
        // reused transfer id is silently ignored.
        if (message.uploadedImage(packet.imageId()) != null) {
            return;
        }
        boolean imageAlreadyUploading = incomingUploads.values().stream()
            .anyMatch(upload -> upload.messageId().equals(packet.messageId()) && upload.imageId().equals(packet.imageId()));
        if (imageAlreadyUploading || incomingUploads.containsKey(packet.transferId())) {
            return;
        }
        // Only the length is checked here; 64 is the length of a SHA-256 digest written as hex.
        if (packet.sha256().length() != 64) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_INVALID_UPLOAD_DATA);
            return;
        }
        // For example, if the player already has 100 MiB reserved, a new 30 MiB upload makes 130
        // MiB, which is over the 128 MiB per-player limit and is rejected.
        long playerPendingBytes = pendingRawBytesForPlayer(message.owner());
        long globalPendingBytes = pendingRawBytesTotal();
        if (playerPendingBytes + packet.totalBytes() > maxPendingRawBytesPerPlayer
            || globalPendingBytes + packet.totalBytes() > maxPendingRawBytesGlobal) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
            return;
        }
        // Refreshes the message timeout even if a later check still rejects the message.
        message.touch();
        // Sums this message's finished bytes and its in-flight declared sizes, then checks the
        // total against the same per-player limit.
        long messageRawBytes = message.uploadedBytes();
        for (var incoming : incomingUploads.values()) {
            if (incoming.messageId().equals(message.messageId())) {
                messageRawBytes += incoming.totalBytes();
            }
        }
        if (messageRawBytes + packet.totalBytes() > maxPendingRawBytesPerPlayer) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
            return;
        }
        // Uploads arrive in chunks of 24 KiB
        long expectedChunks = (packet.totalBytes() + ImageUploadChunkC2SPacket.maxChunkBytes - 1L) / ImageUploadChunkC2SPacket.maxChunkBytes;
        if (packet.totalChunks() <= 0 || packet.totalChunks() != expectedChunks) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_INVALID_CHUNK_COUNT);
            return;
        }

        incomingUploads.put(
            packet.transferId(),
            new ServerIncomingImageUpload(
                packet.transferId(),
                packet.messageId(),
                packet.imageId(),
                packet.index(),
                packet.fileName(),
                packet.totalBytes(),
                packet.totalChunks(),
                packet.sha256()
            )
        );
    }

    /**
     * Feeds one chunk into its transfer. Any RuntimeException from acceptChunk drops the transfer
     * and rejects the whole message.
     */
    public static void receiveChunk(ImageUploadChunkC2SPacket packet, class_3222 sender) {
        activateCleanup(sender.field_13995);
        var upload = incomingUploads.get(packet.transferId());
        if (upload == null) {
            return;
        }
        var message = pendingMessages.get(upload.messageId());
        if (message == null || !message.owner().equals(sender.method_5667())) {
            return;
        }
        if (!ModConfigs.COMMON.get().images.allowImages) {
            // The transfer is removed here before rejectMessage, so it is gone even though the
            // deletion happens elsewhere.
            incomingUploads.remove(packet.transferId());
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }

        try {
            upload.acceptChunk(packet.chunkIndex(), packet.bytes());
            message.touch();
        } catch (RuntimeException exception) {
            incomingUploads.remove(packet.transferId());
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_INVALID_UPLOAD_DATA);
        }
    }

    /**
     * The transfer is removed first, so it is used up whatever the outcome below.
     */
    public static void finishUpload(ImageUploadFinishC2SPacket packet, class_3222 sender) {
        activateCleanup(sender.field_13995);
        var upload = incomingUploads.remove(packet.transferId());
        if (upload == null) {
            return;
        }
        var message = pendingMessages.get(upload.messageId());
        if (message == null || !message.owner().equals(sender.method_5667())) {
            return;
        }
        if (!ModConfigs.COMMON.get().images.allowImages) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }
        if (!upload.isComplete()) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_INCOMPLETE_UPLOAD);
            return;
        }

        try {
            // Any RuntimeException from build or from storing the bytes is reported to the client
            // as an integrity failure.
            byte[] bytes = upload.build();
            message.putUploadedImage(upload.imageId(), bytes);
        } catch (RuntimeException exception) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_INTEGRITY_CHECK_FAILED);
        }
    }

    /**
     * Requires every manifest image to have been uploaded and room in the global processing
     * budget. It then moves the message from pending to processing and hands it to the worker.
     */
    public static void finishMessage(ImageMessageFinishC2SPacket packet, class_3222 sender) {
        activateCleanup(sender.field_13995);
        var message = pendingMessages.get(packet.messageId());
        if (message == null || !message.owner().equals(sender.method_5667())) {
            return;
        }
        if (!ModConfigs.COMMON.get().images.allowImages) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_IMAGES_DISABLED);
            return;
        }
        if (!message.hasAllImages()) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_INCOMPLETE_MESSAGE);
            return;
        }
        long rawBytes = message.uploadedBytes();
        if (processingRawBytesTotal() + rawBytes > maxProcessingRawBytesGlobal) {
            rejectMessage(sender.field_13995, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
            return;
        }

        // From here on the message counts toward the processing limits and no longer toward the
        // pending limits.
        pendingMessages.remove(packet.messageId());
        processingMessages.add(packet.messageId());
        processingMessageOwners.put(packet.messageId(), message.owner());
        processingMessageBytes.put(packet.messageId(), rawBytes);

        MinecraftServer server = sender.field_13995;
        // Sorting by index keeps originalBytes lined up with metas position by position.
        var metas = message.expectedImages().stream()
            .sorted(Comparator.comparingInt(ChatImageMeta::index))
            .toList();
        // The bytes are collected on the calling thread, so the worker never reads the pending
        // maps.
        var originalBytes = new ArrayList<byte[]>();
        for (var meta : metas) {
            originalBytes.add(message.uploadedImage(meta.imageId()));
        }

        try {
            // processImages runs on the worker. Each outcome is posted back to the server thread,
            // and only there is shared state changed.
            imageExecutor.execute(() -> {
                try {
                    List<ServerChatImage> processed = ServerChatImageProcessor.processImages(message.messageId(), metas, originalBytes);
                    server.execute(() -> {
                        // A false result means the message was removed or cleared while it was
                        // being processed, so the result is dropped.
                        if (!finishProcessing(message.messageId())) {
                            return;
                        }
                        try {
                            finishProcessedMessage(server, message.owner(), message.messageId(), processed);
                        } catch (RuntimeException exception) {
                            // Failures while storing or sending the processed images turn into a
                            // storage error, and the message is deleted.
                            exception.printStackTrace();
                            rejectMessage(server, message.owner(), message.messageId(), ERROR_STORAGE_FAILED);
                        }
                    });
                } catch (ServerChatImageProcessor.ImageValidationException exception) {
                    server.execute(() -> {
                        if (!finishProcessing(message.messageId())) {
                            return;
                        }
                        rejectMessage(server, message.owner(), message.messageId(), exception.translationKey(), exception.arguments());
                    });
                } catch (ServerChatImageProcessor.ImageCompressionException exception) {
                    server.execute(() -> {
                        if (!finishProcessing(message.messageId())) {
                            return;
                        }
                        rejectMessage(server, message.owner(), message.messageId(), exception.translationKey(), exception.arguments());
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                    server.execute(() -> {
                        if (!finishProcessing(message.messageId())) {
                            return;
                        }
                        rejectMessage(server, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
                    });
                }
            });
        } catch (RejectedExecutionException exception) {
            finishProcessing(message.messageId());
            rejectMessage(server, message.owner(), message.messageId(), ERROR_PROCESSING_FAILED);
        }
    }

    /**
     * Returns true only for the first caller per message, so exactly one outcome is applied even
     * if the message is removed at the same time.
     */
    private static boolean finishProcessing(UUID messageId) {
        if (!processingMessages.remove(messageId)) {
            return false;
        }
        processingMessageOwners.remove(messageId);
        processingMessageBytes.remove(messageId);
        return true;
    }

    /**
     * Stops if the chat message no longer exists, then applies the quota. On success it stores the
     * images, forwards them to SDLink if the sender is online, answers queued full-image requests,
     * and sends every image's preview to every audience member.
     */
    private static void finishProcessedMessage(MinecraftServer server, UUID owner, UUID messageId, List<ServerChatImage> processedImages) {
        if (!ServerCustomPlayerMessageManager.playerMessages.containsKey(messageId)) {
            removeMessageData(messageId);
            return;
        }
        var quotaResult = ServerChatImageQuotaManager.tryStoreMessage(owner, messageId, processedImages);
        if (!quotaResult.accepted()) {
            rejectQuotaExceeded(server, owner, messageId, quotaResult);
            return;
        }
        // Stored before queued requests are served and previews sent, so later full-image requests
        // find the processed image.
        ServerChatImageStore.putImages(messageId, processedImages);
        class_3222 sender = server.method_3760().method_14602(owner);
        CustomPlayerChatMessage chatMessage = ServerCustomPlayerMessageManager.playerMessages.get(messageId);
        if (sender != null && chatMessage != null) {
            SDLinkCompat.sendChatMessage(messageId, sender, chatMessage.content(), processedImages);
        }
        sendPendingFullImageRequests(server, processedImages);
        for (class_3222 audiencePlayer : ServerCustomPlayerMessageManager.audience(server, messageId)) {
            for (ServerChatImage image : processedImages) {
                ModNetworking.sendToPlayer(
                    audiencePlayer,
                    new ImagePreviewS2CPacket(
                    image.messageId(),
                    image.imageId(),
                    image.index(),
                    image.fileName(),
                    image.previewBytes()
                    )
                );
            }
        }
    }

    /**
     * Drops every trace of one message from this class's maps, the image store and the quota
     * records.
     */
    public static void removeMessageData(UUID messageId) {
        pendingMessages.remove(messageId);
        processingMessages.remove(messageId);
        processingMessageOwners.remove(messageId);
        processingMessageBytes.remove(messageId);
        incomingUploads.entrySet().removeIf(entry -> entry.getValue().messageId().equals(messageId));
        pendingFullImageRequests.keySet().removeIf(key -> key.messageId().equals(messageId));
        ServerChatImageStore.removeMessage(messageId);
        ServerChatImageQuotaManager.removeMessage(messageId);
    }

    /**
     * Message ids are gathered before any deletion, so these maps are not iterated while messages
     * are deleted. The player is then taken out of every waiting set, and sets left empty are
     * removed.
     */
    public static void removePendingForPlayer(MinecraftServer server, UUID playerId) {
        List<UUID> messageIds = new ArrayList<>();
        for (var message : pendingMessages.values()) {
            if (message.owner().equals(playerId)) {
                messageIds.add(message.messageId());
            }
        }
        for (Map.Entry<UUID, UUID> entry : processingMessageOwners.entrySet()) {
            if (entry.getValue().equals(playerId)) {
                messageIds.add(entry.getKey());
            }
        }
        for (UUID messageId : messageIds) {
            ServerCustomPlayerMessageManager.deleteMessage(server, messageId);
        }
        pendingFullImageRequests.values().forEach(players -> players.remove(playerId));
        pendingFullImageRequests.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }

    /**
     * Resets all state and stops periodic work. Clearing the queue drops waiting tasks, and a task
     * already running finds its id gone in finishProcessing and posts nothing.
     */
    public static void clear() {
        pendingMessages.clear();
        incomingUploads.clear();
        processingMessages.clear();
        processingMessageOwners.clear();
        processingMessageBytes.clear();
        pendingFullImageRequests.clear();
        cleanupServer = null;
        imageExecutor.getQueue().clear();
        ServerChatImageStore.clear();
        ServerChatImageQuotaManager.clear();
    }

    /**
     * Each waiting set is removed as it is read, so it is served once. Players who are offline or
     * no longer in the audience are skipped.
     */
    private static void sendPendingFullImageRequests(MinecraftServer server, List<ServerChatImage> processedImages) {
        for (ServerChatImage image : processedImages) {
            ImageKey key = new ImageKey(image.messageId(), image.imageId());
            Set<UUID> waitingPlayers = pendingFullImageRequests.remove(key);
            if (waitingPlayers == null || waitingPlayers.isEmpty()) {
                continue;
            }
            for (UUID playerId : waitingPlayers) {
                class_3222 player = server.method_3760().method_14602(playerId);
                if (player != null && ServerCustomPlayerMessageManager.isInAudience(image.messageId(), playerId)) {
                    sendFullImage(player, image);
                }
            }
        }
    }

    /**
     * Sends full bytes at once if the stored image has them, otherwise queues the request. A
     * request for an image not in the store, or from a player outside the audience, gets no reply.
     */
    public static void handleFullImageRequest(FullImageRequestC2SPacket packet, class_3222 sender) {
        activateCleanup(sender.field_13995);
        if (!ServerCustomPlayerMessageManager.isInAudience(packet.messageId(), sender.method_5667())) {
            return;
        }
        ServerChatImageStore.image(packet.messageId(), packet.imageId()).ifPresent(image -> {
            if (image.hasFull()) {
                sendFullImage(sender, image);
                return;
            }
            ImageKey key = new ImageKey(packet.messageId(), packet.imageId());
            pendingFullImageRequests.computeIfAbsent(key, ignored -> new HashSet<>()).add(sender.method_5667());
        });
    }

    /**
     * Sends a start packet with size, chunk count and hash, then each chunk in order, then a
     * finish packet. The rate limiter can refuse the whole transfer up front, and a missing stored
     * hash is computed from the bytes.
     */
    private static void sendFullImage(class_3222 player, ServerChatImage image) {
        byte[] fullBytes = image.fullBytes();
        if (fullBytes == null || !ServerPacketRateLimiter.allowFullImageTransfer(player.method_5667(), fullBytes.length)) {
            return;
        }

        UUID transferId = UUID.randomUUID();
        // Full images are sent in chunks of 128 KiB
        int totalChunks = (fullBytes.length + FullImageChunkS2CPacket.maxChunkBytes - 1) / FullImageChunkS2CPacket.maxChunkBytes;
        String hash = image.fullSha256();
        if (hash == null) {
            hash = HashUtils.sha256(fullBytes);
        }

        ModNetworking.sendToPlayer(player, new FullImageStartS2CPacket(
            transferId,
            image.messageId(),
            image.imageId(),
            image.index(),
            image.fileName(),
            fullBytes.length,
            totalChunks,
            hash
        ));

        int index = 0;
        // Each chunk is a fresh copy of at most maxChunkBytes bytes, and the last chunk holds the
        // remainder.
        for (int offset = 0; offset < fullBytes.length; offset += FullImageChunkS2CPacket.maxChunkBytes) {
            int length = Math.min(FullImageChunkS2CPacket.maxChunkBytes, fullBytes.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(fullBytes, offset, chunk, 0, length);
            ModNetworking.sendToPlayer(player, new FullImageChunkS2CPacket(transferId, index, chunk));
            index++;
        }

        ModNetworking.sendToPlayer(player, new FullImageFinishS2CPacket(transferId));
    }

    /**
     * Every handler records the server so the periodic task becomes active, and runs a sweep right
     * away.
     */
    private static void activateCleanup(MinecraftServer server) {
        cleanupServer = server;
        cleanupExpired(server);
    }

    /**
     * A pending message expires after two minutes without activity, and an upload idle for 45
     * seconds expires its whole message. Messages still pending are rejected with the
     * incomplete-upload key; otherwise only stray uploads for that id are removed. Processing
     * messages are never swept. Once nothing is pending or uploading, the periodic task goes idle.
     */
    private static void cleanupExpired(MinecraftServer server) {
        long now = System.currentTimeMillis();
        Set<UUID> expiredMessages = new HashSet<>();
        for (var message : pendingMessages.values()) {
            if (now - message.lastActivityAt() >= pendingMessageTimeoutMs) {
                expiredMessages.add(message.messageId());
            }
        }
        for (var upload : incomingUploads.values()) {
            if (now - upload.lastActivityAt() >= incomingUploadTimeoutMs) {
                expiredMessages.add(upload.messageId());
            }
        }
        for (UUID messageId : expiredMessages) {
            var message = pendingMessages.get(messageId);
            if (message != null) {
                rejectMessage(server, message.owner(), message.messageId(), ERROR_INCOMPLETE_UPLOAD);
            } else {
                incomingUploads.entrySet().removeIf(entry -> entry.getValue().messageId().equals(messageId));
            }
        }
        if (pendingMessages.isEmpty() && incomingUploads.isEmpty()) {
            cleanupServer = null;
        }
    }

    /**
     * Counts finished bytes of the player's pending messages plus declared totals of in-flight
     * uploads whose message is pending for the player.
     */
    private static long pendingRawBytesForPlayer(UUID playerId) {
        long total = 0L;
        for (var message : pendingMessages.values()) {
            if (message.owner().equals(playerId)) {
                total += message.uploadedBytes();
            }
        }
        for (var upload : incomingUploads.values()) {
            var message = pendingMessages.get(upload.messageId());
            if (message != null && message.owner().equals(playerId)) {
                total += upload.totalBytes();
            }
        }
        return total;
    }

    private static long pendingRawBytesTotal() {
        long total = 0L;
        for (var message : pendingMessages.values()) {
            total += message.uploadedBytes();
        }
        for (var upload : incomingUploads.values()) {
            total += upload.totalBytes();
        }
        return total;
    }

    private static long processingRawBytesTotal() {
        long total = 0L;
        for (long rawBytes : processingMessageBytes.values()) {
            total += rawBytes;
        }
        return total;
    }

    /**
     * Requires between one image and the configured maximum, non-null unique ids, valid names, and
     * unique indices in [0, size), so the indices are exactly 0 to n-1. For example, three images
     * indexed 0, 2, 1 pass, while 0, 1, 3 fail because 3 is not below 3.
     */
    private static boolean isValidManifest(List<ChatImageMeta> images) {
        if (images.isEmpty() || images.size() > ModConfigs.COMMON.get().images.maxMessageImages) {
            return false;
        }

        Set<UUID> imageIds = new HashSet<>();
        Set<Integer> indices = new HashSet<>();

        for (var image : images) {
            if (image.imageId() == null
                || !isValidFileName(image.fileName())
                || image.index() < 0
                || image.index() >= images.size()
                || !imageIds.add(image.imageId())
                || !indices.add(image.index())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Allows at most 64 characters, no leading or trailing whitespace, no trailing dot, no control
     * characters and none of the listed path characters. The part before the first dot must not be
     * a reserved device name, in any case. So "con.png" fails on "con", while ".png" keeps its
     * whole string as the base name and passes.
     */
    private static boolean isValidFileName(String fileName) {
        if (fileName == null || fileName.isBlank() || fileName.length() > 64) {
            return false;
        }
        if (!fileName.equals(fileName.strip()) || fileName.endsWith(".") || fileName.endsWith(" ")) {
            return false;
        }
        for (int i = 0; i < fileName.length(); i++) {
            char character = fileName.charAt(i);
            if (Character.isISOControl(character) || "<>:\"/\\|?*".indexOf(character) >= 0) {
                return false;
            }
        }
        int extensionIndex = fileName.indexOf('.');
        String baseName = extensionIndex > 0 ? fileName.substring(0, extensionIndex) : fileName;
        return !baseName.matches("(?i)^(con|prn|aux|nul|com[1-9]|lpt[1-9])$");
    }

    /**
     * The error reaches the owner only if they are online, but the message is deleted either way.
     */
    private static void rejectMessage(MinecraftServer server, UUID owner, UUID messageId, String translationKey, String... arguments) {
        class_3222 player = server.method_3760().method_14602(owner);
        if (player != null) {
            sendUploadError(player, messageId, translationKey, arguments);
        }
        ServerCustomPlayerMessageManager.deleteMessage(server, messageId);
    }

    private static void sendUploadError(class_3222 player, UUID messageId, String translationKey, String... arguments) {
        // List.of throws on null elements, so arguments must not contain null.
        ModNetworking.sendToPlayer(player, new ImageUploadErrorS2CPacket(messageId, translationKey, List.of(arguments)));
    }

    /**
     * Arguments are passed in order: this message's size, the space left before storing, and the
     * limit, each in MiB.
     */
    private static void rejectQuotaExceeded(
        MinecraftServer server,
        UUID owner,
        UUID messageId,
        ServerChatImageQuotaManager.StoreResult result
    ) {
        rejectMessage(
            server,
            owner,
            messageId,
            ERROR_QUOTA_EXCEEDED,
            formatMiB(result.messageBytes()),
            formatMiB(result.remainingBytesBeforeStore()),
            formatMiB(result.limitBytes())
        );
    }

    /**
     * Divides by 1,048,576 and uses two decimals with Locale.ROOT, so the separator is always a
     * dot. For example, 1,572,864 gives "1.50".
     */
    private static String formatMiB(long bytes) {
        return String.format(Locale.ROOT, "%.2f", bytes / 1_048_576D);
    }

}
