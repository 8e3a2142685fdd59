/*
 * Carries the UUID of one message as its only field. encode writes it, decode reads it back, and
 * the payload type is ModPackets' OPEN_IMAGES_S2C entry.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record OpenImagesS2CPacket(UUID messageId) implements class_8710 {

	public static OpenImagesS2CPacket decode(class_2540 buf) {
		// Reads back exactly the single value that encode writes.
		return new OpenImagesS2CPacket(buf.method_10790());
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.messageId);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.OPEN_IMAGES_S2C.payloadType();
	}

}
