/*
 * Carries only the UUID of a transfer. encode writes it, decode reads it back, and the payload
 * type is ModPackets' IMAGE_UPLOAD_FINISH_C2S entry.
 */
package net.landano.chatreworked.common.network.packets;

import java.util.UUID;

import net.landano.chatreworked.common.network.ModPackets;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record ImageUploadFinishC2SPacket(UUID transferId) implements class_8710 {

	public static ImageUploadFinishC2SPacket decode(class_2540 buf) {
		// Any link to earlier upload chunks can only go through this transfer UUID.
		return new ImageUploadFinishC2SPacket(buf.method_10790());
	}

	public void encode(class_2540 buf) {
		buf.method_10797(this.transferId);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.IMAGE_UPLOAD_FINISH_C2S.payloadType();
	}

}
