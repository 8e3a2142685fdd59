/*
 * Checks server rules against one shared game with Alex joined. Edits and deletes of another's
 * message or an unknown id are ignored, and chat actions pass in a burst of 10, then at 2 per
 * second. A server-sent format with section codes renders alongside markdown and links.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.landano.chatreworked.client.chat.ChatEntry;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.common.chat.CustomPlayerChatMessage;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.landano.chatreworked.config.CommonConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ChatRulesTest extends GameHarness {
	@BeforeAll
	static void startGame() throws Exception {
		start();
		run("join Alex");
	}

	@Test
	void othersMessagesAndUnknownIdsCannotBeEditedOrDeleted() {
		run("say Alex mine", "tick");
		List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
		CustomPlayerChatMessage message = ((PlayerChatEntry) entries.get(entries.size() - 1)).message();
		// Alex's real message id and a random one are both tried; afterwards no packet reaches any
		// player and the client copy is unchanged.
		for (UUID id : List.of(message.id(), UUID.randomUUID())) {
			ModNetworking.sendToServer(new EditMessageC2SPacket(id, "hacked"));
			ModNetworking.sendToServer(new DeleteMessageC2SPacket(id));
		}
		String out = run("tick", "tick");
		assertFalse(out.contains(" <- "), out);
		assertEquals(message, ClientUnifiedChatStore.findPlayerMessage(message.id()).orElseThrow());
	}

	@Test
	void floodIsRefusedAfterTheBurst() {
		String[] flood = new String[12];
		for (int i = 0; i < flood.length; i++) {
			flood[i] = "say Bob m" + i;
		}
		run("join Bob");
		run(flood);
		// Of 12 sends in one go, a bucket of 10 lets exactly 10 through.
		assertEquals(10, count(run("tick"), "Alex <- NewPlayerMessage"));
		// 2 a second refill: after 0.6 s (a little more on a slow machine) some pass again, not a burst of five.
		int passed = count(run("tick 12", "say Bob a", "say Bob b", "say Bob c", "say Bob d", "say Bob e", "tick"), "Alex <- NewPlayerMessage");
		// At 2 per second, 0.6 s refills 1.2 tokens, so one pass is expected; the bounds allow for
		// slower ticks.
		assertTrue(passed >= 1 && passed < 5, "" + passed);
	}

	@Test
	void markdownLinksAndFormatCodes() {
		// The new format puts X and the name in #55FF55 without bold, and the text after §r in
		// white.
		ModNetworking.sendToPlayer(game.player, new UpdateClientChatConfigS2C(true, 10, 8192, "§l§aX{name}§r > {message}", CommonConfig.AtEveryonePermission.OPERATORS_ONLY));
		String out = run("tick", "join Dan", "say Dan a **b *c* d**", "say Dan x **y", "say Dan ***z***",
				"say Dan see https://a.org/x). and https://a.org/y, z https://e.org/A_(b) w", "tick", "render");
		// Nesting gives separate runs, an unclosed ** stays literal, *** gives bold italic, and a
		// trailing ). or , is kept out of a link while a balanced (b) stays in.
		for (String run : List.of("[#55FF55 \"X\"] [#55FF55 click=suggest_command:/tell Dan  \"Dan\"] [#FFFFFF \" > a \"] [#FFFFFF bold \"b \"] [#FFFFFF bold italic \"c\"] [#FFFFFF bold \" d\"]",
				"[#FFFFFF \" > x **y\"]", "[#FFFFFF \" > \"] [#FFFFFF bold italic \"z\"]",
				"[#55AAFF underline click=open_url:https://a.org/x \"https://a.org/x\"] [#FFFFFF \"). and \"] [#55AAFF underline click=open_url:https://a.org/y \"https://a.org/y\"] [#FFFFFF \", z\"]",
				"[#55AAFF underline click=open_url:https://e.org/A_(b) \"https://e.org/A_(b)\"] [#FFFFFF \" w\"]")) {
			assertTrue(out.contains(run), run + "\n" + out);
		}
	}

	/**
	 * Splitting with limit -1 keeps trailing empty pieces, so a match at the end still counts;
	 * part is read as a regex.
	 */
	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}
}
