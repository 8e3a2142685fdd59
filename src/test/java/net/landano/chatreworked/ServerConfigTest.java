/*
 * Checks that the common config file is written with defaults at start and reread whenever
 * ServerStartingEvent fires. The values are sent to each joining player as
 * UpdateClientChatConfigS2C, and an unparsable file is replaced by the defaults.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.server.ServerStartingEvent;

import org.junit.jupiter.api.Test;

class ServerConfigTest extends GameHarness {
	@Test
	void configIsWrittenReloadedAtServerStartAndSentOnJoin() throws Exception {
		start();
		Path file = runDirectory.resolve("config/chatreworked-common.json5");
		String defaults = Files.readString(file);
		assertTrue(defaults.contains("\"playerMessageFormat\": \"§7{name}: {message}\"") && defaults.contains("\"atEveryonePermission\": \"OPERATORS_ONLY\""), defaults);

		// Only two values are edited, so the rest stays default; the event is then fired directly
		// to make the server reread the file.
		Files.writeString(file, defaults.replace("§7{name}", "§a{name}").replace("\"OPERATORS_ONLY\"", "\"EVERYONE\""));
		Balm.getEvents().fireEvent(new ServerStartingEvent(game.server));
		assertTrue(run("join Alex").contains("Alex <- UpdateClientChatConfigS2C[imagesAllowed=true, imageLimit=10, maxImageSizeKiB=8192, playerMessageFormat=§a{name}: {message}, atEveryonePermission=EVERYONE]"));

		// A truncated object cannot be parsed; the file is expected back byte-for-byte as the
		// defaults, and Bob receives the default format and permission.
		Files.writeString(file, "{ \"playerMessageFormat\": ");
		Balm.getEvents().fireEvent(new ServerStartingEvent(game.server));
		assertEquals(defaults, Files.readString(file));
		assertTrue(run("join Bob").contains("playerMessageFormat=§7{name}: {message}, atEveryonePermission=OPERATORS_ONLY]"));
	}
}
