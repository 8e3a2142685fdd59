/*
 * Walks the chat box's image attachment flow with a config that caps messages at two images. Files
 * are dropped onto chat, and the output is checked for the drop hint, for a failure screen naming
 * each refused file with its reason, and for chips under the draft and their removal. It also
 * checks the sent line's image link, that abandoned attachments are cleared, and the refusal once
 * the server disallows images. The tutorial file records whether an image has ever been attached.
 */
package net.landano.chatreworked.image;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.PlayerLoginEvent;
import net.landano.chatreworked.GameHarness;
import net.landano.chatreworked.config.ModConfigs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageAttachTest extends GameHarness {
	@Test
	void droppedImagesBecomeChips(@TempDir Path dir) throws Exception {
		Path run = dir.resolve("run");
		Files.createDirectories(run.resolve("config"));
		// A cap of 2 makes the third image, owl.png, exceed the limit in the drop below.
		Files.writeString(run.resolve("config/chatreworked-common.json5"), "{images: {maxMessageImages: 2}}");
		for (String name : new String[] {"cat.png", "dog.png", "owl.png"}) {
			ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", dir.resolve(name).toFile());
		}
		// A non-image file that triggers the "not a PNG or JPEG" reason.
		Files.writeString(dir.resolve("notes.txt"), "hi");
		start("--run", run.toString());
		Path tutorial = run.resolve("chatreworked/tutorial.properties");

		String out = run("tick", "chat", "render");
		assertTrue(out.contains("\"Drop images here to attach them\""), out);
		assertTrue(Files.readString(tutorial).contains("hasAttachedImage=false"));

		// Four files in one drop: cat and dog attach, notes.txt is refused for its type and
		// owl.png for the limit, and both refusals appear on one screen.
		out = run("drop " + dir.resolve("cat.png") + " " + dir.resolve("notes.txt") + " " + dir.resolve("dog.png") + " " + dir.resolve("owl.png"), "render");
		assertTrue(out.contains("screen ChatFileDropFailureScreen"), out);
		assertTrue(out.contains("\"Not a PNG or JPEG image\"") && out.contains("\"'notes.txt'\""), out);
		assertTrue(out.contains("\"Over the image limit\"") && out.contains("\"'owl.png'\""), out);
		assertTrue(Files.readString(tutorial).contains("hasAttachedImage=true"));

		out = run("key escape", "type my draft", "render");
		assertTrue(out.contains("text 258,216 [#CCCCCC \"cat.png\"]") && out.contains("\"dog.png\"") && out.contains("\"2/2 images\""), out);
		assertFalse(out.contains("Drop images here"), out);

		// Clicking 419,218 removes cat.png, so dog.png moves up to 258,216 and the count falls to
		// 1/2 while the typed draft is kept.
		out = run("click 419 218", "render", "render");
		assertTrue(out.contains("text 258,216 [#CCCCCC \"dog.png\"]") && out.contains("\"1/2 images\"") && out.contains("\"my draft\""), out);
		assertFalse(out.contains("cat.png"), out);

		// X is appended to the draft; after twenty ticks the sent line shows the text and a [1
		// image] link.
		out = run("type X", "key enter", "tick 20", "render");
		assertTrue(out.contains("[#FFFFFF \"my draftX \"] [#AAAAFF underline click=run_command:/chatreworked_images ") && out.contains("\"[1 image]\""), out);

		// An attachment dropped and then abandoned with Escape is gone when chat reopens: no chip,
		// no count and no hint.
		out = run("chat", "drop " + dir.resolve("cat.png"), "key escape", "chat", "render");
		assertFalse(out.contains("Drop images here") || out.contains("images\""), out);

		// With images turned off, firing PlayerLoginEvent brings the change to the player, so the
		// next drop shows an action-bar refusal and attaches nothing.
		ModConfigs.COMMON.get().images.allowImages = false;
		Balm.getEvents().fireEvent(new PlayerLoginEvent(game.player));
		out = run("tick", "drop " + dir.resolve("cat.png"), "render");
		assertTrue(out.contains("action bar This server does not allow images in chat."), out);
		assertFalse(out.contains("cat.png") || out.contains("images\""), out);
	}
}
