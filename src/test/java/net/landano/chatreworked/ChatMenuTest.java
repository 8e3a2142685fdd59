/*
 * Tests the right-click menu on the newest chat line, with one game and Alex shared across tests,
 * so each test first makes its own message the newest. Reply, edit, delete and copy are reached by
 * the y of their menu row. Their effects are read from rendered text, packets to Alex, the screen
 * name, the clipboard and the fills of a directly rendered frame.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Each test acts on the newest message, drawn at y=192; the menu of one's own message has 5 rows from y=178, another's 3
// rows from y=192, each 12 high.
class ChatMenuTest extends GameHarness {
	@BeforeAll
	static void startGame() throws Exception {
		start();
		run("join Alex");
	}

	@Test
	void replyShowsPreviewThatJumpsToTheRepliedMessage() {
		// Right-clicking at y=192 opens Alex's three-row menu from 192, so y=198 lands in the
		// first row, which starts a reply.
		String out = run("say Alex yo", "tick", "chat", "click 10 192 right", "click 20 198", "render");
		assertTrue(out.contains("\"Replying to Alex\""), out);
		out = run("type re", "key enter", "tick", "chat", "render");
		assertTrue(out.contains("text 10,185 [#777777 \"▶ Alex: yo\"]") && out.contains("replyingTo:"), out);
		// After clicking the reply preview at y=186, five ticks pass before a fresh 427x240 frame
		// is rendered so its fills can be inspected.
		run("click 20 186", "tick 5");
		class_332 frame = new class_332(427, 240);
		game.client.field_1705.render(frame, 0, 0);
		// The replied message's row, 184-9..184, gets the highlight fill.
		assertTrue(frame.fills.stream().anyMatch(f -> f[1] == 175 && (f[4] & 0xFFFFFF) == 0x5555FF));
	}

	@Test
	void editOwnMessage() {
		run("chat", "type edit me", "key enter", "tick");
		// Your own message's menu runs 178 to 238 in five rows, so y=220 falls in the fourth, 214
		// to 226, which opens editing with the old text in the box.
		String out = run("chat", "click 10 192 right", "click 20 220", "render");
		assertTrue(out.contains("\"Editing message\"") && out.contains("[#E0E0E0 \"edit me\"]"), out);
		out = run("type X", "key enter", "tick", "render");
		assertTrue(out.contains("[#FFFFFF \"edit meX \"] [#555555 italic \"(edited)\"]"), out);
		// Ctrl+Up reopens editing of your latest message, now holding the edited text.
		out = run("key up ctrl", "render");
		assertTrue(out.contains("\"Editing message\"") && out.contains("[#E0E0E0 \"edit meX\"]"), out);
		out = run("key escape", "render");
		assertTrue(!out.contains("Editing message") && !out.contains("#E0E0E0") && out.endsWith("screen class_408\n"), out);
	}

	@Test
	void deleteOwnMessage() {
		run("chat", "type gone1", "key enter", "tick", "chat", "type gone2", "key enter", "tick");
		String out = run("chat", "click 10 192 right", "click 20 232");
		assertTrue(out.contains("screen ChatFocusedConfirmScreen"), out);
		out = run("click 130 145", "tick", "render");
		assertTrue(out.contains("Alex <- DeletedMessageUpdateS2CPacket") && !out.contains("gone2") && out.contains("gone1"), out);
		// A shift-click on the delete row skips the confirm screen and deletes at once.
		out = run("click 10 192 right", "click 20 232 shift", "tick", "render");
		assertTrue(out.contains("Alex <- DeletedMessageUpdateS2CPacket") && !out.contains("Confirm") && !out.contains("gone1"), out);
	}

	@Test
	void copyMessageText() {
		assertTrue(run("say Alex copy **me**", "tick", "chat", "click 10 192 right", "click 20 210").contains("clipboard copy **me**"));
	}
}
