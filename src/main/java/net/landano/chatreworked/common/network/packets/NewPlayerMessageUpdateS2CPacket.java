/*
 * Carries one class_2487 value as its only field. encode writes it whole, decode reads it back,
 * and the payload type is ModPackets' NEW_PLAYER_MESSAGE_UPDATE_S2C entry.
 */
package net.landano.chatreworked.common.network.packets;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record NewPlayerMessageUpdateS2CPacket(class_2487 data) implements class_8710 {

	public static NewPlayerMessageUpdateS2CPacket decode(class_2540 buf) {
		// This record moves the value as a single unit, leaving its contents to whoever builds or
		// reads it.
		return new NewPlayerMessageUpdateS2CPacket(buf.method_10798());
	}

	public void encode(class_2540 buf) {
		buf.method_10794(this.data);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.NEW_PLAYER_MESSAGE_UPDATE_S2C.payloadType();
	}

}
