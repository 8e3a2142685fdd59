/*
 * Carries two UUIDs, a message id followed by an image id. Both are written and read in that
 * order.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record FullImageRequestC2SPacket(UUID messageId, UUID imageId) implements class_8710 {

	public static FullImageRequestC2SPacket decode(class_2540 buf) {
		// The two reads are positional, so if encode swapped its writes, the message id and the
		// image id would silently trade places.
		return new FullImageRequestC2SPacket(buf.method_10790(), buf.method_10790());
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.messageId);
		buf.method_10797(this.imageId);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.FULL_IMAGE_REQUEST_C2S.payloadType();
	}

}
