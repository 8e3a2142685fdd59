/*
 * Checks what happens to image messages when their sender leaves. Alex's client packets create one
 * completed image message and one whose image never uploads. On leaving, the pending one is
 * deleted for Bob and from the store while the completed one remains. Steve's own image message
 * loses its images only once deletePlayerImagesOnQuitting is on, and Alex's kept image survives
 * that too.
 */
package net.landano.chatreworked.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.GameHarness;
import net.landano.chatreworked.common.chat.image.ChatImageMeta;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.util.HashUtils;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.image.ServerChatImageStore;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerQuitImagesTest extends GameHarness {
	@Test
	void quittingDropsPendingAndDeletesImagesOnlyWhenSet(@TempDir Path dir) throws Exception {
		start();
		run("join Alex", "join Bob");
		// Finds Alex's server player among those online by profile name, so packets can be sent as
		// him.
		class_3222 alex = game.server.method_3760().method_14571().stream().filter(p -> p.method_7334().getName().equals("Alex")).findFirst().get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// A valid 4x4 PNG, small enough for one chunk.
		byte[] bytes = png.toByteArray();

		// Alex's client sends one image message in full and starts another that never uploads.
		UUID kept = UUID.randomUUID(), pending = UUID.randomUUID(), image = UUID.randomUUID(), transfer = UUID.randomUUID();
		// One message is sent in full; the last packet starts a second message whose image is
		// never uploaded.
		send(alex, new ImageMessageStartC2SPacket(kept, "kept", Optional.empty(), List.of(new ChatImageMeta(image, 0, "a.png"))),
				new ImageUploadStartC2SPacket(transfer, kept, image, 0, "a.png", bytes.length, 1, HashUtils.sha256(bytes)),
				new ImageUploadChunkC2SPacket(transfer, 0, bytes), new ImageUploadFinishC2SPacket(transfer),
				new ImageMessageFinishC2SPacket(kept),
				new ImageMessageStartC2SPacket(pending, "pending", Optional.empty(), List.of(new ChatImageMeta(UUID.randomUUID(), 0, "b.png"))));
		String out = run("tick 20", "render");
		// Both messages appear in chat before Alex leaves.
		assertTrue(out.contains("\"kept \"") && out.contains("\"pending \""), out);

		out = run("leave Alex", "tick", "render");
		// Bob is told the pending message is deleted and its line is gone; with the setting still
		// off no image deletion notice goes out, and the finished message keeps its link and
		// stored image.
		assertTrue(out.contains("Bob <- DeletedMessageUpdateS2CPacket[messageId=" + pending + "]"), out);
		assertFalse(out.contains("QuittingDeletedMessageImagesS2CPacket") || out.contains("\"pending \""), out);
		assertTrue(out.contains("click=run_command:/chatreworked_images " + kept + " \"[1 image]\""), out);
		assertEquals(1, ServerChatImageStore.imagesForMessage(kept).size());
		assertTrue(ServerChatImageStore.imagesForMessage(pending).isEmpty());

		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("c.png").toFile());
		out = run("chat", "drop " + dir.resolve("c.png"), "type mine", "key enter", "tick 20", "render");
		// The search starts at Steve's "mine" line so the link found is his, not Alex's.
		Matcher link = Pattern.compile("/chatreworked_images ([-0-9a-f]{36}) \"\\[1 image\\]\"").matcher(out.substring(out.indexOf("\"mine \"")));
		assertTrue(link.find(), out);
		UUID mine = UUID.fromString(link.group(1));

		// With the setting on, Steve leaving sends Bob a deletion notice and an edit of "mine"
		// showing images:0, and Steve's images leave the store.
		ModConfigs.COMMON.get().images.deletePlayerImagesOnQuitting = true;
		out = run("leave Steve", "tick");
		assertTrue(out.contains("Bob <- QuittingDeletedMessageImagesS2CPacket[messageId=" + mine + "]"), out);
		assertTrue(out.matches("(?s).*Bob <- EditedMessageUpdateS2CPacket\\[newData=\\{content:\"mine\".*images:0, .*"), out);
		assertTrue(ServerChatImageStore.imagesForMessage(mine).isEmpty());
		assertEquals(1, ServerChatImageStore.imagesForMessage(kept).size());
	}

	private static void send(class_3222 sender, class_8710... packets) {
		for (class_8710 packet : packets) {
			// wire encodes the packet and receiveOnServer handles it as if it came from sender's
			// connection.
			Balm.getNetworking().receiveOnServer(sender, Balm.getNetworking().wire(packet));
		}
	}
}
