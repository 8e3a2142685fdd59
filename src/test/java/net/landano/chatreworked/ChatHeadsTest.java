/*
 * Checks with chat_heads loaded that a joined sender's line draws an 8x8 skin at x=4 and shifts
 * its text to x=14.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChatHeadsTest extends GameHarness {
	@Test
	void headsAreDrawnForPlayersInTheTabListOnly() throws Exception {
		start("--mods", "chat_heads");
		String listed = run("join Alex", "say Alex hi", "tick", "render");
		assertTrue(listed.contains("image minecraft:skins/alex 4,192 8x8\ntext 14,192 [#AAAAAA click=suggest_command:/tell Alex"), listed);
		// Once the sender leaves, the same line starts at x=4 and no skin image is drawn.
		String gone = run("leave Alex", "render");
		assertTrue(gone.contains("text 4,192 [#AAAAAA click=suggest_command:/tell Alex") && !gone.contains("skins/alex"), gone);
	}
}
