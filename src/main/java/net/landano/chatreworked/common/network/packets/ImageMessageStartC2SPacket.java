/*
 * Starts a message that carries images. It holds a message UUID, the text content, an optional
 * reply target and a list of image metadata. encode writes a presence flag before the reply UUID
 * and a count before the images, and decode follows the same order, so the image metadata is read
 * only after the optional reply has been consumed.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record ImageMessageStartC2SPacket(
		UUID messageId,
		String content,
		Optional<UUID> replyingTo,
		List<ChatImageMeta> images
) implements class_8710 {

	/**
	 * The same bound applies to content on both the write and the read side.
	 */
	private static final int maxContentLength = 512;

	public static ImageMessageStartC2SPacket decode(class_2540 buf) {
		UUID messageId = buf.method_10790();
		String content = buf.method_10800(maxContentLength);

		Optional<UUID> replyingTo;
		// This flag decides whether a UUID follows. When it is false, no reply bytes are read and
		// the next value taken is the image count.
		if (buf.readBoolean()) {
			replyingTo = Optional.of(buf.method_10790());
		} else {
			replyingTo = Optional.empty();
		}

		int imageCount = buf.method_10816();
		// Accepts from 0 to 32 images. A count of 40 throws before any metadata is read.
		if (imageCount < 0 || imageCount > 32) {
			throw new IllegalArgumentException("Invalid image count: " + imageCount);
		}

		List<ChatImageMeta> images = new ArrayList<>();
		for (int i = 0; i < imageCount; i++) {
			images.add(ChatImageMeta.decode(buf));
		}

		return new ImageMessageStartC2SPacket(messageId, content, replyingTo, images);
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.messageId);
		buf.method_10788(this.content, maxContentLength);

		// The flag goes out before the UUID, and encode writes the UUID only when it is present.
		// This matches the readBoolean branch in decode.
		buf.method_52964(this.replyingTo.isPresent());
		this.replyingTo.ifPresent(buf::method_10797);

		buf.method_10804(this.images.size());
		for (ChatImageMeta image : this.images) {
			image.encode(buf);
		}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.IMAGE_MESSAGE_START_C2S.payloadType();
	}

}
