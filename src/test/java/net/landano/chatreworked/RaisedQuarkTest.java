package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RaisedQuarkTest extends GameHarness {
	@Test
	void raisedOffsetMovesHitsAndQuarkMakesRoom(@TempDir Path folder) throws Exception {
		start("--mods", "raised,quark", "--raised", "5,-40");
		Path image = folder.resolve("cat.png");
		ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", image.toFile());
		run("chat", "type first", "key enter", "chat", "type second", "key enter", "tick", "chat");

		// Unshifted, the newest line is at y 192 and the one before at 183
		assertFalse(run("click 10 195 right", "render").contains("Copy text"));
		assertTrue(run("click 15 146 right", "click 25 163").contains("clipboard first"));

		// Reply to the newest line, then attach: the bar ends 77 px earlier and the chip sits above Quark's button
		String room = run("click 15 155 right", "click 25 160", "drop " + image, "render");
		assertTrue(room.contains("340,216 [#FF5555 \"×\"]") && room.contains("258,188 [#CCCCCC \"cat.png\"]"), room);
	}
}
