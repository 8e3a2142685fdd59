/*
 * Carries only the UUID of a transfer. encode writes it, decode reads it back, and the payload
 * type is ModPackets' FULL_IMAGE_FINISH_S2C entry.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record FullImageFinishS2CPacket(UUID transferId) implements class_8710 {

	public static FullImageFinishS2CPacket decode(class_2540 buf) {
		return new FullImageFinishS2CPacket(buf.method_10790());
	}

	public void encode(class_2540 buf) {
		// Nothing else is sent, so any match with earlier chunks has to go through this UUID
		// alone.
		buf.method_10797(this.transferId);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.FULL_IMAGE_FINISH_S2C.payloadType();
	}

}
