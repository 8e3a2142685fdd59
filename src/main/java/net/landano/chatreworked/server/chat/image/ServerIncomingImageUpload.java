package net.landano.chatreworked.server.chat.image;

import java.util.UUID;

import net.landano.chatreworked.common.util.HashUtils;

/**
 * Collects the chunks of one uploaded image until build joins and checks them. The image index is
 * taken with the start packet but not kept, since the manager has already matched it to the
 * manifest.
 */
public final class ServerIncomingImageUpload {

    private final UUID transferId;
    private final UUID messageId;
    private final UUID imageId;
    private final String fileName;
    private final int totalBytes;
    private final String sha256;
    private final byte[][] chunks;

    private int receivedChunks;
    private long receivedBytes;
    private long lastActivityAt;

    public ServerIncomingImageUpload(
            UUID transferId,
            UUID messageId,
            UUID imageId,
            int index,
            String fileName,
            int totalBytes,
            int totalChunks,
            String sha256
    ) {
        this.transferId = transferId;
        this.messageId = messageId;
        this.imageId = imageId;
        this.fileName = fileName;
        this.totalBytes = totalBytes;
        this.sha256 = sha256;
        this.chunks = new byte[totalChunks][];
        this.lastActivityAt = System.currentTimeMillis();
    }

    public UUID transferId() {
        return transferId;
    }

    public UUID messageId() {
        return messageId;
    }

    public UUID imageId() {
        return imageId;
    }

    public int totalBytes() {
        return totalBytes;
    }

    public long lastActivityAt() {
        return lastActivityAt;
    }

    /**
     * Throws on an index outside the declared chunk count, a repeated chunk, or bytes past the
     * declared total.
     */
    public void acceptChunk(int chunkIndex, byte[] bytes) {
        if (chunkIndex < 0 || chunkIndex >= chunks.length) {
            throw new IllegalArgumentException("Chunk index out of range: " + chunkIndex);
        }
        if (chunks[chunkIndex] != null) {
            throw new IllegalStateException("Chunk already received: " + chunkIndex);
        }
        if (receivedBytes + bytes.length > totalBytes) {
            throw new IllegalArgumentException("Upload exceeds its declared " + totalBytes + " bytes");
        }
        chunks[chunkIndex] = bytes;
        receivedChunks++;
        receivedBytes += bytes.length;
        lastActivityAt = System.currentTimeMillis();
    }

    public boolean isComplete() {
        return receivedChunks == chunks.length;
    }

    /**
     * Joins the chunks in order and throws unless length and digest match the start packet.
     */
    public byte[] build() {
        if (!isComplete() || receivedBytes != totalBytes) {
            throw new IllegalStateException("Upload of " + fileName + " is incomplete");
        }
        byte[] bytes = new byte[totalBytes];
        int offset = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, bytes, offset, chunk.length);
            offset += chunk.length;
        }
        if (!HashUtils.sha256(bytes).equals(sha256)) {
            throw new IllegalStateException("SHA-256 mismatch for " + fileName);
        }
        return bytes;
    }
}
