/*
 * Tests the server's checks on image uploads by feeding crafted client packets straight to
 * ServerChatImageTransactionManager as the local player. After each batch it reads back the last
 * ImageUploadErrorS2CPacket received. Other tests cover the client's full-image receiver and the
 * viewer's save names. The manifest and upload helpers set the shared message and transfer ids
 * that later chunk and finish packets reuse, so a chunk call must come after the upload it belongs
 * to. All tests share one game and one list of received packets.
 */
package net.landano.chatreworked.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import net.landano.chatreworked.GameHarness;
import net.landano.chatreworked.client.chat.image.ClientChatImageStore;
import net.landano.chatreworked.client.chat.image.ClientFullImageReceiver;
import net.landano.chatreworked.client.screen.ChatImageViewerScreen;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.FullImageChunkS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageFinishS2CPacket;
import net.landano.chatreworked.common.network.packets.FullImageStartS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadErrorS2CPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.config.ClientConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;
import net.minecraft.class_8710;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ImageUploadRulesTest extends GameHarness {
	/**
	 * Every packet sent to the local player lands here; error clears it before each batch.
	 */
	private static final List<class_8710> received = new ArrayList<>();
	/**
	 * A well-formed SHA-256 hex string, used where the digest is not checked and at the integrity
	 * check, which the test expects to fail.
	 */
	private static final String SHA = "0".repeat(64);
	/**
	 * Set by manifest to the latest message's id.
	 */
	private static UUID message;
	/**
	 * Set by upload and imageMessage; chunk packets are addressed to it.
	 */
	private static UUID transfer;

	@BeforeAll
	static void begin() throws Exception {
		start();
		game.player.packets = received::add;
	}

	// Hands the packets to the transaction manager as the local player's client sends them, and returns the last
	// upload error sent back, as "key[arguments]".
	private static String error(class_8710... packets) {
		// Cleared so lastError sees only replies to this batch; if no error arrives it returns
		// "none".
		received.clear();
		for (class_8710 packet : packets) {
			if (packet instanceof ImageMessageStartC2SPacket p) {
				ServerChatImageTransactionManager.startMessage(p, game.player);
			} else if (packet instanceof ImageUploadStartC2SPacket p) {
				ServerChatImageTransactionManager.startUpload(p, game.player);
			} else if (packet instanceof ImageUploadChunkC2SPacket p) {
				ServerChatImageTransactionManager.receiveChunk(p, game.player);
			} else if (packet instanceof ImageUploadFinishC2SPacket p) {
				ServerChatImageTransactionManager.finishUpload(p, game.player);
			} else {
				// Any other packet type must be ImageMessageFinishC2SPacket, or the cast throws
				// ClassCastException.
				ServerChatImageTransactionManager.finishMessage((ImageMessageFinishC2SPacket) packet, game.player);
			}
		}
		return lastError();
	}

	private static String lastError() {
		String last = "none";
		for (class_8710 packet : received) {
			if (packet instanceof ImageUploadErrorS2CPacket e) {
				// The key loses its common prefix and is followed by the arguments, e.g.
				// image_too_large with x.png and 8.00 gives image_too_large[x.png, 8.00].
				last = e.translationKey().replace("gui.chatreworked.server_image_error.", "") + e.arguments();
			}
		}
		return last;
	}

	private static ImageMessageStartC2SPacket manifest(String... names) {
		// Each manifest gets a fresh message id and numbers its images 0, 1, 2, … in the order
		// given.
		message = UUID.randomUUID();
		return new ImageMessageStartC2SPacket(message, "x", Optional.empty(),
				IntStream.range(0, names.length).mapToObj(i -> new ChatImageMeta(UUID.randomUUID(), i, names[i])).toList());
	}

	// Starts a message with the image x.png and that image's upload.
	private static String upload(int totalBytes, int totalChunks, String sha256) {
		ImageMessageStartC2SPacket start = manifest("x.png");
		transfer = UUID.randomUUID();
		// The upload names the manifest's only image at index 0, so it matches; errors from both
		// packets are collected together.
		return error(start, new ImageUploadStartC2SPacket(transfer, message, start.images().get(0).imageId(), 0, "x.png", totalBytes, totalChunks, sha256));
	}

	private static ImageUploadChunkC2SPacket chunk(int index, int length) {
		return new ImageUploadChunkC2SPacket(transfer, index, new byte[length]);
	}

	// A whole message with one image, sent as the mod's client sends it: 24 KiB chunks.
	private static class_8710[] imageMessage(String name, byte[] bytes) {
		ImageMessageStartC2SPacket start = manifest(name);
		transfer = UUID.randomUUID();
		List<class_8710> packets = new ArrayList<>(List.of(start,
				new ImageUploadStartC2SPacket(transfer, message, start.images().get(0).imageId(), 0, name, bytes.length, (bytes.length + 24575) / 24576, HashUtils.sha256(bytes))));
		// Cuts 24576-byte pieces with a shorter last one; 50,000 bytes give 24576, 24576 and 848.
		for (int i = 0; i * 24576 < bytes.length; i++) {
			packets.add(new ImageUploadChunkC2SPacket(transfer, i, Arrays.copyOfRange(bytes, i * 24576, Math.min(bytes.length, (i + 1) * 24576))));
		}
		packets.add(new ImageUploadFinishC2SPacket(transfer));
		packets.add(new ImageMessageFinishC2SPacket(message));
		return packets.toArray(class_8710[]::new);
	}

	private static byte[] png(int size) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		// Seed 1 keeps the noise, and so the PNG size, the same on each run.
		Random random = new Random(1);
		// i walks row by row: x is i % size and y is i / size.
		for (int i = 0; i < size * size; i++) {
			image.setRGB(i % size, i / size, random.nextInt());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	@Test
	void manifestAndFileNameRules() {
		String bad = "invalid_image_metadata[]";
		// Both an empty manifest and one with 11 images, one over the default limit of 10, are
		// refused.
		assertEquals(bad, error(manifest()));
		assertEquals(bad, error(manifest(IntStream.range(0, 11).mapToObj(i -> i + ".png").toArray(String[]::new))));
		UUID id = UUID.randomUUID();
		// Two images at index 0, or a lone image at index 1, are refused: indices must run 0, 1, …
		// with no duplicate and no gap.
		assertEquals(bad, error(new ImageMessageStartC2SPacket(id, "x", Optional.empty(),
				List.of(new ChatImageMeta(UUID.randomUUID(), 0, "a.png"), new ChatImageMeta(UUID.randomUUID(), 0, "b.png")))));
		assertEquals(bad, error(new ImageMessageStartC2SPacket(id, "x", Optional.empty(), List.of(new ChatImageMeta(UUID.randomUUID(), 1, "a.png")))));
		// A reserved stem like CON, a path separator and a 61-character stem are refused, while
		// console.png and a 60-character stem pass.
		assertEquals(bad, error(manifest("CON.png")));
		assertEquals(bad, error(manifest("a/b.png")));
		assertEquals(bad, error(manifest("a".repeat(61) + ".png")));
		assertEquals("none", error(manifest("console.png", "a".repeat(60) + ".png")));
		// message still names the two-image manifest above, whose images were never uploaded.
		assertEquals("incomplete_message[]", error(new ImageMessageFinishC2SPacket(message)));
	}

	@Test
	void uploadDataRules() {
		// 24577 bytes need 2 chunks, so claiming 1 is refused.
		assertEquals("invalid_chunk_count[]", upload(24577, 1, SHA));
		assertEquals("image_too_large[x.png, 8.00]", upload(0, 0, SHA));
		// Zero bytes and 8192 KiB + 1 are both outside the size range; 342 is the right chunk
		// count for the latter, so only the size is at fault, and 8.00 is the limit in MiB.
		assertEquals("image_too_large[x.png, 8.00]", upload(8192 * 1024 + 1, 342, SHA));
		// The upload names a random image id that is not in the manifest.
		assertEquals("manifest_mismatch[]", error(manifest("x.png"), new ImageUploadStartC2SPacket(UUID.randomUUID(), message, UUID.randomUUID(), 0, "x.png", 1, 1, SHA)));

		assertEquals("none", upload(24577, 2, SHA));
		// After a correct start, chunk index 2 falls outside 0..1.
		assertEquals("invalid_upload_data[]", error(chunk(2, 1)));
		upload(24577, 2, SHA);
		// Chunk 0 sent twice is refused, as is 11 bytes for a declared 10.
		assertEquals("invalid_upload_data[]", error(chunk(0, 24576), chunk(0, 1)));
		upload(10, 1, SHA);
		assertEquals("invalid_upload_data[]", error(chunk(0, 11)));
		upload(10, 1, SHA);
		// Finishing before any chunk arrives is incomplete_upload; with all 10 bytes sent, the
		// digest is compared and fails.
		assertEquals("incomplete_upload[]", error(new ImageUploadFinishC2SPacket(transfer)));
		upload(10, 1, SHA);
		assertEquals("integrity_check_failed[]", error(chunk(0, 10), new ImageUploadFinishC2SPacket(transfer)));
	}

	@Test
	void quotaCountsStoredImages() throws Exception {
		// A 64 KiB quota per player, against which preview and full bytes of stored images are
		// counted below.
		ModConfigs.COMMON.get().images.maxServerStoredPerPlayerImageDataKiB = 64;
		byte[] bytes = png(100);
		assertEquals("none", error(imageMessage("a.png", bytes)));
		// The ticks pass before the store is read.
		run("tick 20");
		ServerChatImage stored = ServerChatImageStore.imagesForMessage(message).get(0);
		long used = stored.previewBytes().length + stored.fullBytes().length;
		// One stored image takes more than half the quota, so a second copy of it cannot fit.
		assertTrue(used > 32768 && used <= 65536, "" + used);

		error(imageMessage("b.png", bytes));
		run("tick 20");
		// The error carries used MiB, remaining MiB and the quota, 64/1024 = 0.0625 shown as 0.06;
		// the refused message stores nothing.
		assertEquals("quota_exceeded[" + mib(used) + ", " + mib(65536 - used) + ", 0.06]", lastError());
		assertTrue(ServerChatImageStore.imagesForMessage(message).isEmpty());
	}

	private static String mib(long bytes) {
		// Locale.ROOT keeps the decimal separator a dot regardless of the default locale.
		return String.format(Locale.ROOT, "%.2f", bytes / 1048576D);
	}

	@Test
	void undecodableImageIsRejected() {
		// These bytes pass the size and digest checks and are refused only as invalid_image, read
		// after the ticks.
		error(imageMessage("fake.png", "not an image".getBytes()));
		run("tick 20");
		assertEquals("invalid_image[fake.png]", lastError());
	}

	// The upload is aged by setting its last activity back; any handler call then sweeps it.
	@Test
	void idleUploadTimesOut() throws Exception {
		upload(10, 1, SHA);
		// Reflection reaches the private upload map to rewind this upload's lastActivityAt.
		Field uploads = ServerChatImageTransactionManager.class.getDeclaredField("incomingUploads");
		uploads.setAccessible(true);
		Object upload = ((Map<?, ?>) uploads.get(null)).get(transfer);
		Field lastActivity = upload.getClass().getDeclaredField("lastActivityAt");
		lastActivity.setAccessible(true);
		// Idle for 44 s the upload is kept, while at 45 s it is dropped; the finish for a random
		// transfer only triggers the sweep, and the incomplete_upload reply comes from the dropped
		// upload.
		lastActivity.setLong(upload, System.currentTimeMillis() - 44_000);
		assertEquals("none", error(new ImageUploadFinishC2SPacket(UUID.randomUUID())));
		lastActivity.setLong(upload, System.currentTimeMillis() - 45_000);
		assertEquals("incomplete_upload[]", error(new ImageUploadFinishC2SPacket(UUID.randomUUID())));
	}

	@Test
	void clientKeepsOnlyWholeFullImages() {
		byte[] bytes = {1, 2, 3, 4, 5};
		// A digest that does not match, or a missing second chunk, leaves nothing stored; both
		// chunks with the right digest store one image holding bytes 1..5.
		assertTrue(fullImage(UUID.randomUUID(), "0".repeat(64), 0, 1).isEmpty());
		assertTrue(fullImage(UUID.randomUUID(), HashUtils.sha256(bytes), 0).isEmpty());
		UUID id = UUID.randomUUID();
		assertEquals(1, fullImage(id, HashUtils.sha256(bytes), 0, 1).size());
		assertArrayEquals(bytes, ClientChatImageStore.imagesForMessage(id).get(0).fullBytes());
	}

	// Sends the bytes 1..5 in the chunks {1, 2, 3} and {4, 5}, only those with the given indices.
	private static List<?> fullImage(UUID messageId, String sha256, int... chunks) {
		// A fresh transfer id per call keeps chunks from earlier calls out.
		UUID id = UUID.randomUUID();
		ClientFullImageReceiver.start(new FullImageStartS2CPacket(id, messageId, UUID.randomUUID(), 0, "a.png", 5, 2, sha256));
		for (int chunk : chunks) {
			// Chunk 0 carries 1, 2, 3 and any other index carries 4, 5; start declares 5 bytes in
			// 2 chunks.
			ClientFullImageReceiver.chunk(new FullImageChunkS2CPacket(id, chunk, chunk == 0 ? new byte[] {1, 2, 3} : new byte[] {4, 5}));
		}
		ClientFullImageReceiver.finish(new FullImageFinishS2CPacket(id));
		return ClientChatImageStore.imagesForMessage(messageId);
	}

	@Test
	void viewerSavesUnderSafeUniqueNames() throws Exception {
		ModConfigs.CLIENT.get().imagesDownloadLocation = ClientConfig.ImagesDownloadLocation.MODPACK_DIR;
		UUID id = UUID.randomUUID();
		String[] names = {"a<b>:c?.png", "CON.png", "dots. . ."};
		for (int i = 0; i < names.length; i++) {
			// Three images of one message with ids starting aaaaaaa0, aaaaaaa1 and aaaaaaa2, whose
			// first 8 characters become the bracketed suffix.
			ClientChatImageStore.putFull(id, UUID.fromString("aaaaaaa" + i + "-0000-0000-0000-000000000000"), i, names[i], png(2));
		}
		// The viewer opens on image 0, which is saved twice; right arrow then moves to each of the
		// next two.
		game.client.method_1507(new ChatImageViewerScreen(null, id, 0));
		download();
		download();
		run("key right");
		download();
		run("key right");
		download();
		try (var files = Files.list(runDirectory.resolve("chatreworked/downloads"))) {
			// < > : ? become _, the reserved stem CON gains a leading _, trailing dots and spaces
			// are dropped and .png added, and saving the same image again appends (1).
			assertEquals(Set.of("a_b__c_ [aaaaaaa0].png", "a_b__c_ [aaaaaaa0] (1).png", "_CON [aaaaaaa1].png", "dots [aaaaaaa2].png"),
					files.map(file -> file.getFileName().toString()).collect(Collectors.toSet()));
		}
	}

	private static void download() {
		// Finds the ↓ button's position in the render, clicks it, then presses Enter.
		Matcher button = Pattern.compile("text (\\d+),(\\d+) \\[#FFFFFF \"↓\"\\]").matcher(run("render"));
		assertTrue(button.find());
		run("click " + button.group(1) + " " + button.group(2), "render", "key enter");
	}
}
