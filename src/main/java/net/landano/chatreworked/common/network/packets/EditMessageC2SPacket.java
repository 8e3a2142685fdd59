/*
 * Carries a message UUID and replacement text. encode writes the UUID first and then the text, and
 * decode reads them in that same order.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record EditMessageC2SPacket(UUID messageId, String newText) implements class_8710 {

	public static EditMessageC2SPacket decode(class_2540 buf) {
		// The string limit of 512 here matches the one passed in encode. If only one side changed,
		// the two sides would disagree on the bound.
		return new EditMessageC2SPacket(buf.method_10790(), buf.method_10800(512));
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.messageId);
		buf.method_10788(this.newText, 512);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.EDIT_MESSAGE_C2S.payloadType();
	}

}
