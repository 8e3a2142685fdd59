/*
 * Reports an upload error for a message as a translation key and a list of string arguments.
 * decode reads the message UUID, the key and the list in the order that encode writes them.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record ImageUploadErrorS2CPacket(
		UUID messageId,
		String translationKey,
		List<String> arguments
) implements class_8710 {

	/**
	 * 512 bounds the translation key on both sides. The argument strings go through separate
	 * element writer and reader methods, which are passed in as method references.
	 */
	private static final int maxMessageLength = 512;

	public static ImageUploadErrorS2CPacket decode(class_2540 buf) {
		return new ImageUploadErrorS2CPacket(
				buf.method_10790(),
				buf.method_10800(maxMessageLength),
				buf.method_34066(class_2540::method_19772)
		);
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.messageId);
		buf.method_10788(this.translationKey, maxMessageLength);
		buf.method_34062(this.arguments, class_2540::method_10814);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.IMAGE_UPLOAD_ERROR_S2C.payloadType();
	}

}
