/*
 * Follows one chat session through display, fading, hiding and scrolling: lines stack 9 px apart
 * upward, gain an a= attribute after 190 ticks and draw no text 10 ticks later. Three long lines
 * then overflow the open view until a scroll brings the oldest back. Setting
 * game.client.field_1690.method_42539() to class_1659.field_7536 leaves no text at x=4.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1659;

import org.junit.jupiter.api.Test;

class ChatHudTest extends GameHarness {
	@Test
	void hudListsFadesScrollsAndHides() throws Exception {
		start();
		String out = run("chat", "type one", "key enter", "tick", "join Alex", "say Alex two", "tick", "render");
		// Drawn newest first, upward from y=192.
		int two = out.indexOf("text 4,192 "), joined = out.indexOf("text 4,183 [#FFFF55 \"Alex joined the game\"]"), one = out.indexOf("text 4,174 ");
		// Order is checked by index, not just presence: two at 192, the join notice at 183 and one
		// at 174, each with its own text after its prefix, and no a= attribute while all are
		// fresh.
		assertTrue(two >= 0 && out.indexOf("\"two\"]") > two && joined > two && one > joined && out.indexOf("\"one\"]") > one && !out.contains(" a="), out);
		for (int i = 0; i < 190; i++) {
			game.client.field_1705.tick();
		}
		assertTrue(run("render").contains(" a="));
		for (int i = 0; i < 10; i++) {
			game.client.field_1705.tick();
		}
		assertFalse(run("render").contains("text "));

		// Each line repeats "x " 250 times, long enough to wrap, so three of them fill more than
		// the view.
		String lines = "say Alex " + "x ".repeat(250);
		run(lines, lines, lines, "tick", "chat");
		// 243 px of lines in a 180 px view: a scroll of one step (7 lines) brings the oldest into view.
		assertFalse(run("render").contains("joined the game"));
		assertTrue(run("scroll 100 100 1", "render").contains("text 4,30 [#FFFF55 \"Alex joined the game\"]"));
		game.client.field_1690.method_42539().method_41748(class_1659.field_7536);
		assertFalse(run("render").contains("text 4,"));
	}
}
