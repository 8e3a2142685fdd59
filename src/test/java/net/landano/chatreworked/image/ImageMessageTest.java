/*
 * Sends one message with two images through the full client-server path once, then checks the
 * result from several sides. It covers the packets Alex receives, the server's stored bytes,
 * upload refusals shown on an error screen, the viewer's navigation and saving, and refusals by
 * the /chatreworked_images command. The message id taken from the sent line is shared by every
 * test.
 */
package net.landano.chatreworked.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.landano.chatreworked.GameHarness;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.screen.ChatImageUploadErrorScreen;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.minecraft.class_408;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageMessageTest extends GameHarness {
	@TempDir
	static Path dir;
	/**
	 * Output of the send in sendTwoImages, read by imagesReachTheAudience.
	 */
	static String sent;
	/**
	 * Parsed from the [2 images] link and used to look up the stored images on both sides.
	 */
	static UUID messageId;

	// A 300x200 plain image and a noisy one that only a re-encode brings under the 16 KiB target.
	@BeforeAll
	static void sendTwoImages() throws Exception {
		Path run = dir.resolve("run");
		Files.createDirectories(run.resolve("config"));
		// 64 KiB caps each image, and 16 KiB is the target the noisy image must be re-encoded
		// under; the solid-colour cat.png is stored unchanged.
		Files.writeString(run.resolve("config/chatreworked-common.json5"), "{images: {maxImageSizeKiB: 64, imageCompressionTargetKiB: 16}}");
		image("cat.png", 300, 200, false);
		image("noisy.png", 100, 100, true);
		start("--run", run.toString());
		// Alex joins first so the packets he receives show in the output; both images go in one
		// drop and one message.
		sent = run("join Alex", "tick", "chat", "drop " + dir.resolve("cat.png") + " " + dir.resolve("noisy.png"), "type look", "key enter", "tick 20", "render");
		// Thirty-six characters of hex digits and dashes, the string form of a UUID.
		Matcher link = Pattern.compile("click=run_command:/chatreworked_images ([-0-9a-f]{36}) \"\\[2 images\\]\"").matcher(sent);
		assertTrue(link.find(), sent);
		messageId = UUID.fromString(link.group(1));
	}

	private static void image(String name, int width, int height, boolean noisy) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Seed 1 makes the noisy pixels, and so the file sizes, the same on every run.
		Random random = new Random(1);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Random colours leave PNG little to compress, while 0x336699 everywhere
				// compresses to very few bytes.
				image.setRGB(x, y, noisy ? random.nextInt() : 0x336699);
			}
		}
		ImageIO.write(image, "png", dir.resolve(name).toFile());
	}

	@BeforeEach
	void closeScreens() {
		// The tests share one game and may run in any order, so each starts from a null screen.
		game.client.method_1507(null);
	}

	@Test
	void imagesReachTheAudience() throws Exception {
		int manifest = sent.indexOf("Alex <- ImageManifestS2CPacket[messageId=" + messageId);
		int preview = sent.indexOf("Alex <- ImagePreviewS2CPacket[messageId=" + messageId);
		// The manifest must arrive before the preview packet, and noisy.png's JPEG bytes must
		// appear after that preview packet begins.
		assertTrue(manifest >= 0 && preview > manifest && sent.indexOf("fileName=noisy.png, jpegBytes", preview) > 0, sent);
		assertTrue(sent.contains("[#AAAAFF underline click=run_command:/chatreworked_images " + messageId + " \"[2 images]\"]"), sent);

		List<ServerChatImage> stored = ServerChatImageStore.imagesForMessage(messageId);
		assertArrayEquals(Files.readAllBytes(dir.resolve("cat.png")), stored.get(0).fullBytes());
		byte[] noisy = stored.get(1).fullBytes();
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the noisy PNG was re-encoded as JPEG and
		// fits within 16 * 1024 bytes.
		assertTrue((noisy[0] & 0xFF) == 0xFF && (noisy[1] & 0xFF) == 0xD8 && noisy.length <= 16 * 1024, "" + noisy.length);
	}

	@Test
	void rejectedUploadsShowTheError() throws Exception {
		// Restored in finally so a failure here does not leave images disabled for the other
		// tests.
		ModConfigs.COMMON.get().images.allowImages = false;
		String out;
		try {
			out = run("chat", "drop " + dir.resolve("cat.png"), "key enter", "tick 2", "render");
		} finally {
			ModConfigs.COMMON.get().images.allowImages = true;
		}
		assertTrue(out.contains("screen ChatImageUploadErrorScreen") && out.contains("\"This server does not allow images in chat.\""), out);

		// Over the 64 KiB limit, the client refuses before any upload, and the error stays open until Back.
		image("big.png", 200, 200, true);
		out = run("chat", "drop " + dir.resolve("big.png"), "key enter", "render");
		assertTrue(game.client.field_1755 instanceof ChatImageUploadErrorScreen, out);
		assertTrue(out.contains("\"Image upload failed\"") && out.contains("\"big.png is too large. The limit is 0.06 MiB.\""), out);
		// Clicking 210,218 is Back, after which the screen is class_408 again.
		run("click 210 218");
		assertTrue(game.client.field_1755 instanceof class_408);
	}

	@Test
	void viewerShowsAndSavesFullImages() throws Exception {
		// MODPACK_DIR puts saved files under the run directory's chatreworked/downloads, where the
		// check below reads them.
		ModConfigs.CLIENT.get().imagesDownloadLocation = ClientConfig.ImagesDownloadLocation.MODPACK_DIR;
		// Finds the y of the rendered chat line, at x 4, that carries the [2 images] link.
		Matcher line = Pattern.compile("text 4,(\\d+) [^\n]*\\[2 images]").matcher(run("chat", "render"));
		assertTrue(line.find());
		// Clicks at x 80, 3 px below that line's y, to open the viewer; the ticks pass before
		// rendering.
		String out = run("click 80 " + (Integer.parseInt(line.group(1)) + 3), "tick 3", "render");
		assertTrue(out.contains("screen ChatImageViewerScreen") && out.contains("\"1/2  cat.png\""), out);
		// Fitted into the 327x180 area, the full 300x200 image is drawn 270x180, its 256x171 preview 269x180.
		assertTrue(out.contains(" 78,42 270x180"), out);

		assertTrue(run("key right", "tick 3", "render").contains("\"2/2  noisy.png\""));
		// Clicking 30,128 goes back to the first image.
		assertTrue(run("click 30 128", "render").contains("\"1/2  cat.png\""));

		// Clicking 250,28 and pressing Enter saves the shown image, cat.png.
		out = run("click 250 28", "render", "key enter", "render");
		// Saved names end with the first 8 characters of the image id in brackets; the saved bytes
		// must equal cat.png's own.
		String shortId = ClientChatImageStore.imagesForMessage(messageId).get(0).imageId().toString().substring(0, 8);
		Path saved = runDirectory.resolve("chatreworked/downloads/cat [" + shortId + "].png");
		assertArrayEquals(Files.readAllBytes(dir.resolve("cat.png")), Files.readAllBytes(saved));
		assertTrue(out.contains("Saved cat [" + shortId + "].png to the"), out);
	}

	@Test
	void imagesCommandRefusals() {
		// abc does not parse as a UUID, and a random UUID parses but matches no stored message,
		// giving two different red errors.
		String out = run("chat", "type /chatreworked_images abc", "key enter", "tick", "render");
		assertTrue(out.contains("[#FF5555 \"Couldn't form UUID from command argument\"]"), out);
		out = run("chat", "type /chatreworked_images " + UUID.randomUUID(), "key enter", "tick", "render");
		assertTrue(out.contains("[#FF5555 \"Could not find images linked to the message ID.\"]"), out);
	}
}
