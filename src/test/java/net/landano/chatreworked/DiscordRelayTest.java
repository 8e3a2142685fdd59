/*
 * Runs with the sdlink relay pointed at a loopback receiver and follows Steve's messages to the
 * webhook. A send posts with wait=true, an edit sends PATCH and a delete sends DELETE for the
 * returned id. Images go as multipart posts, with text in payload_json, and quitting cleans them
 * up.
 */
package net.landano.chatreworked;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.landano.chatreworked.config.ModConfigs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordRelayTest extends GameHarness {
	@Test
	void chatEditsDeletesImagesAndQuitReachTheWebhook(@TempDir Path dir) throws Exception {
		DiscordReceiver discord = new DiscordReceiver(false);
		String hook = DiscordReceiver.HOOK;
		start("--mods", "sdlink", "--sdlink-webhook", discord.url);
		File png = dir.resolve("cat.png").toFile();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);

		run("chat", "type hi **there**", "key enter", "tick");
		discord.await("POST " + hook + "?wait=true {", "\"content\":\"hi **there**\"");
		run("chat", "key up ctrl", "type X", "key enter", "tick");
		discord.await("PATCH " + hook + "/messages/1 ", "\"content\":\"hi **there**X\"");
		// Right-click, the delete row, then the confirm button at 130,142 delete the edited
		// message, id 1.
		run("click 20 192 right", "click 30 229", "click 130 142", "tick");
		discord.await("DELETE " + hook + "/messages/1 ", "");

		run("chat", "drop " + png, "key enter", "tick 20");
		// A message with only an image posts its file as files[0] with its own name.
		discord.await("POST " + hook + "?wait=true --", "name=\"files[0]\"; filename=\"cat.png\"");
		run("chat", "drop " + png, "type look", "key enter", "tick 20");
		discord.await("POST " + hook + "?wait=true --", "name=\"payload_json\"\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{\"content\":\"look\"");
		// The config is changed in place, so turning on deletion on quitting takes effect when
		// Steve leaves.
		ModConfigs.COMMON.get().images.deletePlayerImagesOnQuitting = true;
		run("leave Steve", "tick");
		// The image-only message (id 4) is deleted; the one with text (id 5) loses its attachments.
		discord.await("DELETE " + hook + "/messages/4 ", "");
		discord.await("PATCH " + hook + "/messages/5 ", " {\"attachments\":[]}");
	}
}
