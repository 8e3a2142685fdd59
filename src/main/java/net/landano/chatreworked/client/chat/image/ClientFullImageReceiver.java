/*
 * Reassembles full-size images the server sends in pieces. start records a transfer's metadata,
 * and chunk stores each piece by its index. finish removes the transfer, joins chunks 0 to
 * totalChunks-1 in order, checks the length and hash, and passes the bytes to
 * ClientChatImageStore.putFull. Chunks may arrive in any order because they are kept by index, but
 * they must come after their start packet. State is static, shared by all transfers and
 * unsynchronized.
 */
package net.landano.chatreworked.client.chat.image;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.util.HashUtils;

/**
 * Joins the start, chunk and finish packets of full-image transfers, keyed by transferId. A
 * transfer that fails a check, or packets for an unknown transfer, are dropped.
 */
public final class ClientFullImageReceiver {
    private static final Map<UUID, Transfer> transfers = new HashMap<>();

    private ClientFullImageReceiver() {
    }

    public static void start(FullImageStartS2CPacket packet) {
        // A second start with the same transferId replaces the transfer and discards the chunks
        // already received for it.
        transfers.put(packet.transferId(), new Transfer(packet, new HashMap<>()));
    }

    public static void chunk(FullImageChunkS2CPacket packet) {
        Transfer transfer = transfers.get(packet.transferId());
        if (transfer != null) {
            // A repeated chunkIndex overwrites the earlier bytes; a chunk arriving before its
            // start or after its finish is ignored.
            transfer.chunks().put(packet.chunkIndex(), packet.bytes());
        }
    }

    /**
     * The bytes reach the store only when every chunk is there and the size and SHA-256 match the
     * start packet.
     */
    public static void finish(FullImageFinishS2CPacket packet) {
        // Removed before any check, so a failed transfer is gone for good and its late chunks are
        // ignored.
        Transfer transfer = transfers.remove(packet.transferId());
        if (transfer == null) {
            return;
        }
        FullImageStartS2CPacket start = transfer.start();
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        // Only indexes below totalChunks are read: with totalChunks 3, chunks 0, 1 and 2 are
        // joined, and a stray chunk 5 is left unused.
        for (int index = 0; index < start.totalChunks(); index++) {
            byte[] chunk = transfer.chunks().get(index);
            if (chunk == null) {
                ChatReworked.LOGGER.warn("Dropped full image {}: chunk {} is missing", start.imageId(), index);
                return;
            }
            joined.writeBytes(chunk);
        }
        byte[] bytes = joined.toByteArray();
        // Both checks must pass. For example, 3 chunks of 100 bytes join to 300 bytes, which must
        // equal totalBytes. The lowercase hex digest must also equal the start packet's sha256
        // string exactly, and String.equals is case-sensitive.
        if (bytes.length != start.totalBytes() || !HashUtils.sha256(bytes).equals(start.sha256())) {
            ChatReworked.LOGGER.warn("Dropped full image {}: size or SHA-256 does not match", start.imageId());
            return;
        }
        ClientChatImageStore.putFull(start.messageId(), start.imageId(), start.index(), start.fileName(), bytes);
    }

    public static void removeMessage(UUID messageId) {
        // Drops unfinished transfers of a removed message, so a later finish for them cannot put
        // bytes back into the store.
        transfers.values().removeIf(transfer -> transfer.start().messageId().equals(messageId));
    }

    public static void clear() {
        transfers.clear();
    }

    private record Transfer(FullImageStartS2CPacket start, Map<Integer, byte[]> chunks) {
    }
}
