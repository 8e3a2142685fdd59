/*
 * Checks that a routing bridge picks who receives a player message, and that a bridge that throws
 * is passed over so the message reaches everyone.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.landano.chatreworked.server.compat.chat.ChatRoutingCompat;

import org.junit.jupiter.api.Test;

class ChatRoutingTest extends GameHarness {
	@Test
	void bridgeChoosesRecipientsAndAFailingOneFallsBackToEveryone() throws Exception {
		start();
		run("join Alex", "join Bob");
		// Only names starting with A pass, so Alex gets Bob's message while neither Bob nor
		// Steve's own render sees it.
		ChatRoutingCompat.setBridge((sender, recipient) -> recipient.method_7334().getName().startsWith("A"));
		String routed = run("say Bob hi", "tick", "render");
		assertTrue(routed.contains("Alex <- NewPlayerMessage") && !routed.contains("Bob <- NewPlayerMessage") && !routed.contains("[#FFFFFF \"hi\"]"), routed);

		ChatRoutingCompat.setBridge((sender, recipient) -> {
			throw new IllegalStateException("broken bridge");
		});
		String everyone = run("say Bob yo", "tick", "render");
		assertTrue(everyone.contains("Alex <- NewPlayerMessage") && everyone.contains("Bob <- NewPlayerMessage") && everyone.contains("\"yo\""), everyone);
	}
}
