/*
 * Lists the image metadata for one message. encode writes the message UUID, then the list size,
 * then each ChatImageMeta through its own encode. decode rebuilds the list in that same order.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record ImageManifestS2CPacket(UUID messageId, List<ChatImageMeta> images) implements class_8710 {

	public static ImageManifestS2CPacket decode(class_2540 buf) {
		UUID messageId = buf.method_10790();
		int count = buf.method_10816();
		// A count outside 0 to 32 throws before any element is read. For example, 33 or -1 fails,
		// while 0 gives an empty list alongside the message UUID.
		if (count < 0 || count > 32) {
			throw new IllegalArgumentException("Invalid image count: " + count);
		}

		List<ChatImageMeta> images = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			images.add(ChatImageMeta.decode(buf));
		}

		return new ImageManifestS2CPacket(messageId, images);
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.messageId);
		// Writing the size before the elements tells decode how many ChatImageMeta.decode calls to
		// make.
		buf.method_10804(this.images.size());
		for (ChatImageMeta image : this.images) {
			image.encode(buf);
		}
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.IMAGE_MANIFEST_S2C.payloadType();
	}

}
