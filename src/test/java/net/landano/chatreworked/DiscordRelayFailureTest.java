/*
 * Runs with the webhook receiver failing every post after the first and the image limit raised to
 * 11, then sends eleven PNGs in one message. Checks that the posted first batch is deleted and
 * that the failed message is never patched afterwards.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordRelayFailureTest extends GameHarness {
	@Test
	void failedBatchDeletesWhatWasPostedAndTracksNothing(@TempDir Path dir) throws Exception {
		DiscordReceiver discord = new DiscordReceiver(true);
		String hook = DiscordReceiver.HOOK;
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/chatreworked-common.json5"), "{images: {maxMessageImages: 11}}");
		start("--run", dir.toString(), "--mods", "sdlink", "--sdlink-webhook", discord.url);
		StringBuilder drop = new StringBuilder("drop");
		for (int i = 0; i < 11; i++) {
			Path png = dir.resolve(i + ".png");
			// Each image is 1 pixel wide and 1+i tall, so every file differs.
			ImageIO.write(new BufferedImage(1, 1 + i, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
			drop.append(' ').append(png);
		}

		// Eleven images go in two batches: the first is posted, the second fails.
		run("tick", "chat", drop.toString(), "type many", "key enter", "tick 20");
		discord.await("DELETE " + hook + "/messages/1 ", "");
		// Ctrl+Up edits the failed message; the edit still shows locally as manyX.
		assertTrue(run("chat", "key up ctrl", "type X", "key enter", "tick", "render").contains("\"manyX \""));
		run("chat", "type next", "key enter", "tick");
		// A later message still posts, and no PATCH appears in any call, so the edit was not
		// relayed.
		discord.await("POST " + hook + "?wait=true {\"content\":\"next\"", "");
		assertTrue(discord.calls.stream().noneMatch(call -> call.startsWith("PATCH")), discord.calls::toString);
	}
}
