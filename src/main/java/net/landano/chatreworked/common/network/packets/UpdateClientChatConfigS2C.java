/*
 * Sends chat settings to the client: whether images are allowed, an image limit, a maximum image
 * size, a player message format string and an AtEveryonePermission value. encode writes each field
 * and decode reads it back in declaration order.
 */
package net.landano.chatreworked.common.network.packets;

import net.landano.chatreworked.common.network.ModPackets;
import net.landano.chatreworked.config.CommonConfig;
import net.minecraft.class_2540;
import net.minecraft.class_8710;

public record UpdateClientChatConfigS2C(
		boolean imagesAllowed,
		int imageLimit,
		int maxImageSizeKiB,
		String playerMessageFormat,
		CommonConfig.AtEveryonePermission atEveryonePermission
) implements class_8710 {

    /**
     * 256 bounds the format string on both sides.
     */
    private static final int maxPlayerMessageFormatLength = 256;

	public static UpdateClientChatConfigS2C decode(class_2540 buf) {
		// The two readInt calls map to imageLimit and then maxImageSizeKiB purely by position. The
		// enum is read using its class so that the value can be rebuilt as a
		// CommonConfig.AtEveryonePermission.
		return new UpdateClientChatConfigS2C(
				buf.readBoolean(),
				buf.readInt(),
				buf.readInt(),
				buf.method_10800(maxPlayerMessageFormatLength),
				buf.method_10818(CommonConfig.AtEveryonePermission.class)
		);
	}

	public void encode(class_2540 buf) {
		// The write order must mirror decode exactly: boolean, two ints, the string and then the
		// enum.
		buf.method_52964(this.imagesAllowed);
		buf.method_53002(this.imageLimit);
		buf.method_53002(this.maxImageSizeKiB);
		buf.method_10788(this.playerMessageFormat, maxPlayerMessageFormatLength);
		buf.method_10817(this.atEveryonePermission);
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return ModPackets.UPDATE_CLIENT_CHAT_CONFIG_S2C.payloadType();
	}

}
