/*
 * Carries a preview for one image of a message. The message and image UUIDs, the index, the file
 * name and the jpegBytes array are written and read in that order.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record ImagePreviewS2CPacket(
		UUID messageId,
		UUID imageId,
		int index,
		String fileName,
		byte[] jpegBytes
) implements class_8710 {

	/**
	 * 64 * 1024 = 65536 bytes. encode throws above this size, and decode passes the same bound to
	 * its byte-array read.
	 */
	public static final int maxPreviewBytes = 64 * 1024;

	public static ImagePreviewS2CPacket decode(class_2540 buf) {
		return new ImagePreviewS2CPacket(
				buf.method_10790(),
				buf.method_10790(),
				buf.method_10816(),
				buf.method_10800(64),
				buf.method_10803(maxPreviewBytes)
		);
	}

	public void encode(class_2540 buf) {
		// The check runs before the first write, so a rejected preview puts nothing of this
		// payload into buf. For example, 65537 bytes throws, while 65536 bytes passes.
		if (this.jpegBytes.length > maxPreviewBytes) {
			throw new IllegalArgumentException("Preview too large: " + this.jpegBytes.length);
		}

		buf.method_10797(this.messageId);
		buf.method_10797(this.imageId);
		buf.method_10804(this.index);
		buf.method_10788(this.fileName, 64);
		buf.method_10813(this.jpegBytes);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.IMAGE_PREVIEW_S2C.payloadType();
	}

}
