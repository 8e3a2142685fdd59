package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import net.landano.chatreworked.config.ModConfigs;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordRelayTest extends GameHarness {
	private static final List<String> calls = new CopyOnWriteArrayList<>();

	@Test
	void chatEditsDeletesImagesAndQuitReachTheWebhook(@TempDir Path dir) throws Exception {
		HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/", exchange -> {
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] reply = ("{\"id\":\"" + calls.size() + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		receiver.start();
		String hook = "/api/webhooks/1/token";
		start("--mods", "sdlink", "--sdlink-webhook", "http://127.0.0.1:" + receiver.getAddress().getPort() + hook);
		File png = dir.resolve("cat.png").toFile();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);

		run("chat", "type hi **there**", "key enter", "tick");
		await("POST " + hook + "?wait=true {", "\"content\":\"hi **there**\"");
		run("chat", "key up ctrl", "type X", "key enter", "tick");
		await("PATCH " + hook + "/messages/1 ", "\"content\":\"hi **there**X\"");
		run("click 20 192 right", "click 30 229", "click 130 142", "tick");
		await("DELETE " + hook + "/messages/1 ", "");

		run("chat", "drop " + png, "key enter", "tick 20");
		await("POST " + hook + "?wait=true --", "name=\"files[0]\"; filename=\"cat.png\"");
		run("chat", "drop " + png, "type look", "key enter", "tick 20");
		await("POST " + hook + "?wait=true --", "name=\"payload_json\"\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{\"content\":\"look\"");
		ModConfigs.COMMON.get().images.deletePlayerImagesOnQuitting = true;
		run("leave Steve", "tick");
		// The image-only message (id 4) is deleted; the one with text (id 5) loses its attachments.
		await("DELETE " + hook + "/messages/4 ", "");
		await("PATCH " + hook + "/messages/5 ", " {\"attachments\":[]}");
	}

	/**
	 * Waits for the receiver to get a call that starts with the method and path and holds the given text.
	 */
	private static void await(String prefix, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			for (String call : calls) {
				if (call.startsWith(prefix) && call.contains(text)) {
					return;
				}
			}
		}
		fail(prefix + "..." + text + " not in " + calls);
	}
}
