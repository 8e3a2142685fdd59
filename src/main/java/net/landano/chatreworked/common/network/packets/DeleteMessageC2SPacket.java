/*
 * Carries the UUID of one message as its only field, and encode and decode handle that single
 * value. Its payload type is the DELETE_MESSAGE_C2S entry held by ModPackets.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record DeleteMessageC2SPacket(UUID messageId) implements class_8710 {

	/**
	 * Reads back exactly what encode writes, so the two methods must stay in step.
	 */
	public static DeleteMessageC2SPacket decode(class_2540 buf) {
		return new DeleteMessageC2SPacket(buf.method_10790());
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.messageId);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.DELETE_MESSAGE_C2S.payloadType();
	}

}
