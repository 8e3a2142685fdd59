package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiscordRelayFailureTest extends GameHarness {
	private static final List<String> calls = new CopyOnWriteArrayList<>();

	@Test
	void failedBatchDeletesWhatWasPostedAndTracksNothing(@TempDir Path dir) throws Exception {
		HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/", exchange -> {
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The first post is answered as Discord does; every later post fails with HTTP 500.
			boolean failed = calls.size() > 1 && exchange.getRequestMethod().equals("POST");
			byte[] reply = ("{\"id\":\"" + calls.size() + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(failed ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		receiver.start();
		String hook = "/api/webhooks/1/token";
		Files.createDirectories(dir.resolve("config"));
		Files.writeString(dir.resolve("config/chatreworked-common.json5"), "{images: {maxMessageImages: 11}}");
		start("--run", dir.toString(), "--mods", "sdlink",
				"--sdlink-webhook", "http://127.0.0.1:" + receiver.getAddress().getPort() + hook);
		StringBuilder drop = new StringBuilder("drop");
		for (int i = 0; i < 11; i++) {
			Path png = dir.resolve(i + ".png");
			ImageIO.write(new BufferedImage(1, 1 + i, BufferedImage.TYPE_INT_RGB), "png", png.toFile());
			drop.append(' ').append(png);
		}

		// Eleven images go in two batches: the first is posted, the second fails.
		run("tick", "chat", drop.toString(), "type many", "key enter", "tick 20");
		await("DELETE " + hook + "/messages/1 ");
		assertTrue(run("chat", "key up ctrl", "type X", "key enter", "tick", "render").contains("\"manyX \""));
		run("chat", "type next", "key enter", "tick");
		await("POST " + hook + "?wait=true {\"content\":\"next\"");
		assertTrue(calls.stream().noneMatch(call -> call.startsWith("PATCH")), calls::toString);
	}

	/**
	 * Waits for the receiver to get a call that starts with the method and path.
	 */
	private static String await(String prefix) throws InterruptedException {
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			for (String call : calls) {
				if (call.startsWith(prefix)) {
					return call;
				}
			}
		}
		return fail(prefix + " not in " + calls);
	}
}
