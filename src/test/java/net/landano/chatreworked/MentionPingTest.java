/*
 * Checks that a chat line mentioning Steve plays the pickup sound and renders the mention as a
 * cyan /tell suggestion. A line without a mention, or Steve's own message containing one, stays
 * silent.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MentionPingTest extends GameHarness {
	@Test
	void mentionPingsAndScrollsIntoView() throws Exception {
		start();
		// Three long lines and a scroll move the view off the newest line, so the plain line stays
		// hidden and only the mention brings the view back.
		String lines = "say Alex " + "x ".repeat(250);
		run("join Alex", lines, lines, lines, "tick", "chat", "scroll 100 100 1");
		String out = run("say Alex plain", "tick", "render");
		assertFalse(out.contains("\"plain\"]") || out.contains("sound"), out);
		out = run("say Alex hi @Steve", "tick", "render");
		assertTrue(out.contains("sound minecraft:entity.experience_orb.pickup pitch 0.8 volume 0.3"), out);
		assertTrue(out.contains("[#55FFFF click=suggest_command:/tell Steve  \"@Steve\"]"), out);
		assertFalse(run("type me @Steve", "key enter", "tick").contains("sound"));
	}
}
