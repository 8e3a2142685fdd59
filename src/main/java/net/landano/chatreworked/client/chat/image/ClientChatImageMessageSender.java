/*
 * Sends a chat message and its attached images to the server as an ordered series of packets.
 * sendMessageWithImages checks every file size first. It then sends ImageMessageStartC2SPacket
 * with the content, the reply target and one ChatImageMeta per image, uploads each image through
 * uploadImage as a start packet, chunks and a finish packet, and ends with
 * ImageMessageFinishC2SPacket. Once the start packet is sent, every exit path still sends the
 * finish packet for the same messageId.
 */
package net.landano.chatreworked.client.chat.image;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.minecraft.class_310;

public final class ClientChatImageMessageSender {
    private ClientChatImageMessageSender() {}

    public static void sendMessageWithImages(String content, Optional<UUID> replyTo, List<Path> imagePaths) {
        // This one messageId links the message start packet, every image upload and the final
        // finish packet.
        UUID messageId = UUID.randomUUID();
        List<PreparedUploadImage> uploads = new ArrayList<>();
        long maxImageBytes = maxImageBytes();

        // All sizes are checked before anything is sent. An empty, oversized or unreadable file
        // aborts the whole message with an error screen, and the server receives nothing.
        for (int i = 0; i < imagePaths.size(); i++) {
            Path path = imagePaths.get(i);
            try {
                long size = Files.size(path);
                if (size <= 0 || size > maxImageBytes) {
                    showImageTooLarge(path, maxImageBytes);
                    return;
                }

                // Each image gets its own random imageId. Its index is its position in imagePaths,
                // which stays dense because any failure returns before a later image is added.
                uploads.add(new PreparedUploadImage(UUID.randomUUID(), i, safeFileName(path), path));
            } catch (IOException exception) {
                exception.printStackTrace();
                class_310.method_1551().method_1507(new ChatImageUploadErrorScreen(class_310.method_1551().field_1755,
                        "gui.chatreworked.server_image_error.invalid_image", List.of(safeFileName(path))));
                return;
            }
        }

        List<ChatImageMeta> images = uploads.stream()
                .map(image -> new ChatImageMeta(image.imageId(), image.index(), image.fileName()))
                .toList();

        ModNetworking.sendToServer(new ImageMessageStartC2SPacket(messageId, content, replyTo, images));

        for (PreparedUploadImage image : uploads) {
            try {
                // The file is read again and its size checked again, because it can change after
                // the Files.size check. On failure the images already uploaded stay sent, and the
                // message is still finished.
                byte[] imageBytes = Files.readAllBytes(image.path());
                if (imageBytes.length <= 0 || imageBytes.length > maxImageBytes) {
                    showImageTooLarge(image.path(), maxImageBytes);
                    ModNetworking.sendToServer(new ImageMessageFinishC2SPacket(messageId));
                    return;
                }

                uploadImage(messageId, image, imageBytes);
            } catch (IOException exception) {
                exception.printStackTrace();
                ModNetworking.sendToServer(new ImageMessageFinishC2SPacket(messageId));
                return;
            }
        }

        ModNetworking.sendToServer(new ImageMessageFinishC2SPacket(messageId));
    }

    /**
     * Each upload gets its own transferId to link its start, chunk and finish packets. The start
     * packet declares the total length, the chunk count and a SHA-256 hash of all the bytes.
     */
    private static void uploadImage(UUID messageId, PreparedUploadImage image, byte[] bytes) {
        UUID transferId = UUID.randomUUID();
        // Images are sent in chunks of 24 KiB
        int totalChunks = (bytes.length + ImageUploadChunkC2SPacket.maxChunkBytes - 1) / ImageUploadChunkC2SPacket.maxChunkBytes;
        ModNetworking.sendToServer(new ImageUploadStartC2SPacket(
                transferId,
                messageId,
                image.imageId(),
                image.index(),
                image.fileName(),
                bytes.length,
                totalChunks,
                HashUtils.sha256(bytes)
        ));

        int chunkIndex = 0;
        // Every chunk is full size except possibly the last. chunkIndex runs from 0 to
        // totalChunks-1, so the count sent matches the count declared in the start packet.
        for (int offset = 0; offset < bytes.length; offset += ImageUploadChunkC2SPacket.maxChunkBytes) {
            int length = Math.min(ImageUploadChunkC2SPacket.maxChunkBytes, bytes.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(bytes, offset, chunk, 0, length);
            ModNetworking.sendToServer(new ImageUploadChunkC2SPacket(transferId, chunkIndex, chunk));
            chunkIndex++;
        }

        ModNetworking.sendToServer(new ImageUploadFinishC2SPacket(transferId));
    }

    private static long maxImageBytes() {
        // Multiplying by 1024L makes the product a long. For example, 2048 KiB gives 2097152
        // bytes, and 100000 KiB gives 102400000, which is then lowered to the cap. A setting of
        // zero or less falls back to the cap.
        long bytes = ClientChatComposerState.maxImageSizeKiB * 1024L;
        // Hard cap of 64 MiB
        if (bytes <= 0L) return 67108864L;
        return Math.min(bytes, 67108864L);
    }

    private static void showImageTooLarge(Path path, long maxBytes) {
        class_310 client = class_310.method_1551();
        client.method_1507(new ChatImageUploadErrorScreen(
                client.field_1755,
                "gui.chatreworked.server_image_error.image_too_large",
                List.of(
                        safeFileName(path),
                        String.format(Locale.ROOT, "%.2f", maxBytes / 1048576.0)
                )
        ));
    }

    /**
     * Replaces NUL characters with underscores and line breaks with spaces. Names longer than 64
     * characters are shortened while keeping the extension. For example, a 70-character name
     * ending in ".png" keeps its first 60 characters plus ".png", for 64 in total.
     */
    private static String safeFileName(Path path) {
        Path fileName = path.getFileName();
        String value = fileName == null ? "image" : fileName.toString();
        value = value.replace('\0', '_').replace('\n', ' ').replace('\r', ' ');

        int limit = 64;
        if (value.length() > limit) {
            int extensionStart = value.lastIndexOf('.');
            // A dot at position 0 or at the end does not count as an extension, so such a name is
            // simply cut to its first 64 characters.
            if (extensionStart > 0 && extensionStart < value.length() - 1) {
                String extension = value.substring(extensionStart);
                int basePart = Math.max(1, limit - extension.length());
                value = value.substring(0, Math.min(basePart, value.length())) + extension;
            } else {
                value = value.substring(0, limit);
            }
        }

        return value;
    }

    private record PreparedUploadImage(UUID imageId, int index, String fileName, Path path) {}
}
