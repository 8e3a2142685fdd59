/*
 * Checks mention suggestions in the chat box and the @everyone permission. Typing @Al offers both
 * Alex and alfred regardless of case, and Tab completes to Alex. @everyone is suggested only once
 * the permission allows it, and it pings only when the sender is permitted.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.landano.chatreworked.client.chat.ClientServerChatConfigHolder;
import net.landano.chatreworked.config.CommonConfig.AtEveryonePermission;

import org.junit.jupiter.api.Test;

class MentionTest extends GameHarness {
	@Test
	void mentionsAreSuggestedAndAllowedEveryonePings() throws Exception {
		start();
		run("join Alex op", "join alfred", "join Bob");
		String shown = run("chat", "type hey @Al", "render");
		assertTrue(shown.contains("\"@Alex\"") && shown.contains("\"@alfred\""), shown);
		assertTrue(run("key tab", "render").contains("4,228 [#E0E0E0 \"hey @Alex\"]"));

		// The server's default lets operators only; Steve is none
		assertFalse(run("chat", "type @e", "render").contains("@everyone"));
		// The server config keeps OPERATORS_ONLY, so below Alex, who joined with op, pings
		// everyone, while Bob's @everyone stays plain white text with no sound.
		ClientServerChatConfigHolder.atEveryonePermission = AtEveryonePermission.EVERYONE;
		assertTrue(run("chat", "type @e", "render").contains("\"@everyone\""));

		String allowed = run("say Alex @everyone hi", "tick", "render");
		assertTrue(allowed.contains("sound ") && allowed.contains("[#55FFFF click=suggest_command:/tell @a  \"@everyone\"]"), allowed);
		String refused = run("say Bob @everyone yo", "tick", "render");
		assertTrue(!refused.contains("sound ") && refused.contains("[#FFFFFF \"@everyone yo\"]"), refused);
	}
}
