/*
 * Sends one client-to-server packet and one server-to-client packet through ModNetworking and
 * checks that each arrives equal to what was sent. The packets carry Markdown, an emoji, an
 * Optional id, a two-image list, a § format code and an enum value.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.landano.chatreworked.config.CommonConfig;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;

class PacketWireTest extends GameHarness {
	@Test
	void packetsCrossTheWireUnchanged() throws Exception {
		start();
		List<class_8710> atServer = new ArrayList<>();
		List<class_8710> atClient = new ArrayList<>();
		// Both sinks are installed before anything is sent, so every packet sent on either side
		// lands in these lists.
		game.client.method_1562().packets = atServer::add;
		game.player.packets = atClient::add;

		var toServer = new ImageMessageStartC2SPacket(UUID.randomUUID(), "a **picture** 🔥", Optional.of(UUID.randomUUID()),
				List.of(new ChatImageMeta(UUID.randomUUID(), 0, "cat.png"), new ChatImageMeta(UUID.randomUUID(), 1, "dog.jpg")));
		ModNetworking.sendToServer(toServer);
		var toClient = new UpdateClientChatConfigS2C(false, 3, 512, "§a{name} » {message}", CommonConfig.AtEveryonePermission.EVERYONE);
		ModNetworking.sendToPlayer(game.player, toClient);

		// Each side must hold exactly one packet, so a duplicate or extra packet fails as well as
		// a changed one.
		assertEquals(List.of(toServer), atServer);
		assertEquals(List.of(toClient), atClient);
	}
}
