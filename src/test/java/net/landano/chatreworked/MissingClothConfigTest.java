/*
 * Without Cloth Config, the chat's config action opens MissingClothConfigScreen, and clicking
 * 213,170 returns to the screen class_408.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MissingClothConfigTest extends GameHarness {
	@Test
	void withoutClothConfigANoticeLeadsBack() throws Exception {
		start();
		assertTrue(run("chat", "config").contains("screen MissingClothConfigScreen"));
		assertTrue(run("click 213 170").contains("screen class_408"));
	}
}
