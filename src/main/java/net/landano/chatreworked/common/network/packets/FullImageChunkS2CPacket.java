/*
 * Carries one numbered chunk of bytes that belongs to a transfer UUID. The transfer id, the chunk
 * index and the byte array are written in that order and read back in the same order.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record FullImageChunkS2CPacket(UUID transferId, int chunkIndex, byte[] bytes) implements class_8710 {

	/**
	 * 128 * 1024 = 131072 bytes. This is the bound that encode checks and that decode passes to
	 * its byte-array read.
	 */
	public static final int maxChunkBytes = 128 * 1024;

	public static FullImageChunkS2CPacket decode(class_2540 buf) {
		return new FullImageChunkS2CPacket(buf.method_10790(), buf.method_10816(), buf.method_10803(maxChunkBytes));
	}

	public void encode(class_2540 buf) {
		// The check runs before anything is written, so an oversized chunk fails on the sending
		// side. A 131073-byte array throws, while one of 131072 bytes passes.
		if (this.bytes.length > maxChunkBytes) {
			throw new IllegalArgumentException("Full image chunk too large: " + this.bytes.length);
		}

		buf.method_10797(this.transferId);
		buf.method_10804(this.chunkIndex);
		buf.method_10813(this.bytes);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.FULL_IMAGE_CHUNK_S2C.payloadType();
	}

}
