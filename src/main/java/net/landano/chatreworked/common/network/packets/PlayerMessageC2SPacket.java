/*
 * Sends chat text with an optional reply target. The content is written with a limit of 512, and
 * the Optional goes through method_37435 and method_37436 using UUID writer and reader references.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record PlayerMessageC2SPacket(String content, Optional<UUID> replyingTo) implements class_8710 {

	public static PlayerMessageC2SPacket decode(class_2540 buf) {
		final String content = buf.method_10800(512);
		// The Optional is built by method_37436 from a UUID reader reference. For that reason, no
		// explicit readBoolean step appears here, unlike in ImageMessageStartC2SPacket.
		Optional<UUID> replyingTo = buf.method_37436(class_2540::method_10790);

		return new PlayerMessageC2SPacket(
				content,
				replyingTo
		);
	}

	public void encode(class_2540 buf) {
		// The content must be written before the Optional, because decode reads them in that
		// order.
		buf.method_10788(this.content, 512);
		buf.method_37435(this.replyingTo, class_2540::method_10797);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.PLAYER_MESSAGE_SEND_C2S.payloadType();
	}

}
