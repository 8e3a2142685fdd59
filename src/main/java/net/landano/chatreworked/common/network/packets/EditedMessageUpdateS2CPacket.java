/*
 * Carries one class_2487 value as its only field. encode writes it whole, decode reads it back,
 * and the payload type is ModPackets' EDITED_MESSAGE_UPDATE_S2C entry.
 */
package net.landano.chatreworked.common.network.packets;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record EditedMessageUpdateS2CPacket(class_2487 newData) implements class_8710 {

	public static EditedMessageUpdateS2CPacket decode(class_2540 buf) {
		// Any structure inside newData is left to whoever builds or reads it, because this record
		// moves the value as a single unit.
		return new EditedMessageUpdateS2CPacket(buf.method_10798());
	}

	public void encode(class_2540 buf) {
		buf.method_10794(this.newData);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.EDITED_MESSAGE_UPDATE_S2C.payloadType();
	}

}
