/*
 * Carries the UUID of one message as its only field. encode writes it, decode reads it back, and
 * the payload type is ModPackets' IMAGE_MESSAGE_FINISH_C2S entry.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record ImageMessageFinishC2SPacket(UUID messageId) implements class_8710 {

	public static ImageMessageFinishC2SPacket decode(class_2540 buf) {
		// Reads the single value that encode writes, so the two methods must stay in step.
		return new ImageMessageFinishC2SPacket(buf.method_10790());
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.messageId);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.IMAGE_MESSAGE_FINISH_C2S.payloadType();
	}

}
