/*
 * Describes one image transfer: transfer, message and image UUIDs, an index, a file name, the
 * total byte and chunk counts, and a sha256 string. All of these are written and read in a single
 * fixed order.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record FullImageStartS2CPacket(
		UUID transferId,
		UUID messageId,
		UUID imageId,
		int index,
		String fileName,
		int totalBytes,
		int totalChunks,
		String sha256
) implements class_8710 {

    /**
     * This bound is used for the sha256 string on both the read and the write side. The file name
     * uses a literal 64 in both places instead.
     */
    private static final int maxSha256Length = 64;

	public static FullImageStartS2CPacket decode(class_2540 buf) {
		// The arguments are read by position, so their order must match the writes in encode.
		// Swapping the totalBytes and totalChunks reads would exchange the two counts without any
		// error.
		return new FullImageStartS2CPacket(
				buf.method_10790(),
				buf.method_10790(),
				buf.method_10790(),
				buf.method_10816(),
				buf.method_10800(64),
				buf.method_10816(),
				buf.method_10816(),
				buf.method_10800(maxSha256Length)
		);
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.transferId);
		buf.method_10797(this.messageId);
		buf.method_10797(this.imageId);
		buf.method_10804(this.index);
		buf.method_10788(this.fileName, 64);
		buf.method_10804(this.totalBytes);
		buf.method_10804(this.totalChunks);
		buf.method_10788(this.sha256, maxSha256Length);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.FULL_IMAGE_START_S2C.payloadType();
	}

}
