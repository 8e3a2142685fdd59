/*
 * Carries one numbered chunk of bytes that belongs to a transfer UUID. The transfer id, the chunk
 * index and the bytes are written and read in that order.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record ImageUploadChunkC2SPacket(UUID transferId, int chunkIndex, byte[] bytes) implements class_8710 {

	/**
	 * 24 * 1024 = 24576 bytes. This is a much smaller bound than the 131072 used for full-image
	 * chunks, and it is both checked in encode and passed to decode.
	 */
	public static final int maxChunkBytes = 24 * 1024;

	public static ImageUploadChunkC2SPacket decode(class_2540 buf) {
		return new ImageUploadChunkC2SPacket(buf.method_10790(), buf.method_10816(), buf.method_10803(maxChunkBytes));
	}

	public void encode(class_2540 buf) {
		// The check runs before anything is written. A 24577-byte chunk throws, while one of 24576
		// bytes passes.
		if (this.bytes.length > maxChunkBytes) {
			throw new IllegalArgumentException("Chunk too large: " + this.bytes.length);
		}

		buf.method_10797(this.transferId);
		buf.method_10804(this.chunkIndex);
		buf.method_10813(this.bytes);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.IMAGE_UPLOAD_CHUNK_C2S.payloadType();
	}

}
