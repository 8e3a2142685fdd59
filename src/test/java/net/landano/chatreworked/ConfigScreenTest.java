/*
 * Opens the config screen from the chat screen with cloth-config loaded and checks that saving
 * writes both the common and client files in the run folder. Only & followed by a format code
 * becomes §.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.landano.chatreworked.config.ModConfigs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConfigScreenTest extends GameHarness {
	@BeforeAll
	static void startGame() throws Exception {
		start("--mods", "cloth-config");
	}

	// On the open config screen: the Server tab, the format row emptied and typed anew, Save & Quit; returns the common file
	private static String saveFormat(String typed) throws Exception {
		List<String> commands = new ArrayList<>(List.of("click 130 28", "click 30 68"));
		// One backspace per character of the format now on disk empties the row, whatever the
		// previous test saved.
		commands.addAll(Collections.nCopies(ModConfigs.COMMON.readFromDisk().playerMessageFormat.length(), "key backspace"));
		commands.addAll(List.of("type " + typed, "click 300 222"));
		assertTrue(run(commands.toArray(String[]::new)).contains("screen class_408"));
		return Files.readString(runDirectory.resolve("config/chatreworked-common.json5"));
	}

	@Test
	void clothScreenChangesAndSavesBothFiles() throws Exception {
		// The screen shows the mention ping as No, and the client file must hold false for it
		// after saving.
		String shown = run("chat", "config", "click 20 46", "render");
		assertTrue(shown.contains("screen ClothConfigScreen") && shown.contains("\"Ping sound when mentioned: No\""), shown);
		String common = saveFormat("&a{name} {message}");
		assertTrue(common.contains("\"playerMessageFormat\": \"§a{name} {message}\""), common);
		String client = Files.readString(runDirectory.resolve("config/chatreworked-client.json5"));
		assertTrue(client.contains("\"playMentionedPingSound\": false"), client);
	}

	@Test
	void onlyAmpersandWithACodeBecomesASectionSignThatSurvivesTheFile() throws Exception {
		run("chat", "config");
		String common = saveFormat("&Ab & free &z &\\u00a7");
		assertTrue(common.contains("\"playerMessageFormat\": \"§ab & free &z &\\\\u00a7\""), common);
		assertEquals("§ab & free &z &\\u00a7", ModConfigs.COMMON.readFromDisk().playerMessageFormat);
	}
}
