package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A webhook receiver on loopback that answers as Discord does, with the new message's id (counted from 1); told to
 * fail, it answers HTTP 500 to every post after the first. Each call is kept as "METHOD URI BODY".
 */
final class DiscordReceiver {
	static final String HOOK = "/api/webhooks/1/token";
	final List<String> calls = new CopyOnWriteArrayList<>();
	final String url;

	DiscordReceiver(boolean failAfterFirstPost) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			boolean failed = failAfterFirstPost && calls.size() > 1 && exchange.getRequestMethod().equals("POST");
			byte[] reply = ("{\"id\":\"" + calls.size() + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(failed ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + HOOK;
	}

	/**
	 * Waits for a call that starts with the method and path and holds the given text.
	 */
	void await(String prefix, String text) throws InterruptedException {
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			if (calls.stream().anyMatch(call -> call.startsWith(prefix) && call.contains(text))) {
				return;
			}
		}
		fail(prefix + "..." + text + " not in " + calls);
	}
}
