/*
 * Sends one message with every markdown form, a link, a mention and a :fire: shortcode. Checks
 * that the shortcode is already an emoji in the packet to Alex and in the newest entry of the
 * client store. The rendered line must split into one styled run per form.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.landano.chatreworked.client.chat.ChatEntry;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;

import org.junit.jupiter.api.Test;

class ChatMessageTest extends GameHarness {
	@Test
	void messageReachesEveryoneFormatted() throws Exception {
		start();
		String out = run("join Alex", "chat", "type hi **b** *i* __u__ ~~s~~ https://x.org @Alex :fire:", "key enter", "tick", "render");
		String sent = "hi **b** *i* __u__ ~~s~~ https://x.org @Alex 🔥";
		assertTrue(out.contains("Alex <- NewPlayerMessageUpdateS2CPacket[data={content:\"" + sent + "\""), out);
		List<ChatEntry> entries = ClientUnifiedChatStore.orderedEntries();
		assertEquals(sent, ((PlayerChatEntry) entries.get(entries.size() - 1)).message().content());
		// Steve's name suggests /tell, the link opens its URL, @Alex suggests /tell Alex, and the
		// emoji shows fire on hover.
		for (String run : List.of("[#AAAAAA click=suggest_command:/tell Steve  \"Steve\"] [#AAAAAA \": \"] [#FFFFFF \"hi \"] [#FFFFFF bold \"b\"]",
				"[#FFFFFF italic \"i\"]", "[#FFFFFF underline \"u\"]", "[#FFFFFF strikethrough \"s\"]",
				"[#55AAFF underline click=open_url:https://x.org \"https://x.org\"]",
				"[#0055FF click=suggest_command:/tell Alex  \"@Alex\"]", "[#FFFFFF hover=fire \"🔥\"]")) {
			assertTrue(out.contains("text 4,192 ") && out.contains(run), run + "\n" + out);
		}
	}
}
