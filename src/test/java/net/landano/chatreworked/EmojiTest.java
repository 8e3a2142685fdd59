/*
 * Tests the emoji picker and shortcode replacement on one game by changing client config flags in
 * place, restoring them in finally blocks for later tests. Checks cover the picker button, search
 * by name, alias or keyword, inserting a pick, the empty result and typed shortcodes.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EmojiTest extends GameHarness {
	@BeforeAll
	static void startGame() throws Exception {
		start();
	}

	private static ClientConfig.Emojis emojis() {
		return ModConfigs.CLIENT.get().emojis;
	}

	// A new chat screen with the picker opened by Ctrl+E and the query typed into its search box
	private static String search(String query) {
		return run("chat", "key e ctrl", "type " + query, "render");
	}

	@Test
	void pickerOpensSearchesAndInsertsEmojis() {
		emojis().enableEmojiPicker = true;
		emojis().showUnsupportedEmojisInPicker = true;
		try {
			// The button at 418,231 opens the picker; with unsupported emojis shown, an Other
			// emojis section appears.
			String open = run("chat", "click 418 231", "render");
			assertTrue(open.contains("\"😀\"") && open.contains("\"Other emojis\"") && open.contains("\"🚀\""), open);
			String sob = run("type sob", "render");
			assertTrue(sob.contains("289,136 [#FFFFFF \"😭\"]") && !sob.contains("😀"), sob);
			// Clicking at 292,140 picks the 😭 drawn at 289,136 and puts it in the box ahead of the
			// typed !.
			String inserted = run("click 292 140", "type !", "render");
			assertTrue(inserted.contains("4,228 [#E0E0E0 \"😭!\"]"), inserted);

			emojis().showUnsupportedEmojisInPicker = false;
			String none = run("key e ctrl", "key e ctrl", "type zz", "render");
			assertTrue(none.contains("\"No emojis found\"") && !none.contains("Other emojis"), none);

			emojis().enableEmojiPicker = false;
			// With the picker off, an empty search shows neither the button nor any emoji.
			String off = search("");
			assertFalse(off.contains("emoji_button") || off.contains("😀"), off);
		} finally {
			emojis().enableEmojiPicker = true;
			emojis().showUnsupportedEmojisInPicker = true;
		}
	}

	@Test
	void searchMatchesNameAliasOrKeywordIgnoringCase() {
		emojis().enableEmojiPicker = true;
		assertTrue(search("SKULL").contains("\"💀\""));
		String alias = search("hankey");
		assertTrue(alias.contains("\"💩\"") && !alias.contains("😀"), alias);
		assertTrue(search("celebrate").contains("\"🎉\""));
	}

	@Test
	void shortcodesBecomeEmojisWhileTyping() {
		emojis().enableEmojiShortcodeReplacement = true;
		String typed = run("chat", "type a :fire: :flame: :rocket: :nope:", "render");
		// :fire: and :flame: both become 🔥, while :rocket: and the unknown :nope: stay as typed.
		assertTrue(typed.contains("[#E0E0E0 \"a 🔥 🔥 :rocket: :nope:\"]"), typed);
		emojis().enableEmojiShortcodeReplacement = false;
		try {
			assertTrue(run("chat", "type :fire:", "render").contains("[#E0E0E0 \":fire:\"]"));
		} finally {
			emojis().enableEmojiShortcodeReplacement = true;
		}
	}
}
