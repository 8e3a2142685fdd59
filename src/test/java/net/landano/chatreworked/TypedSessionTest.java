/*
 * Drives a whole session through Main.main by feeding commands on standard input and capturing
 * standard output. It then checks that the rendered line splits bold Markdown and the :fire:
 * shortcode into separately styled segments.
 */
package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TypedSessionTest {
	@Test
	void typedCommandsSendAndPrintTheMessage(@TempDir Path run) throws Exception {
		// Standard input and output are process-wide, so the originals are restored in finally
		// even if main throws, leaving the console intact for later tests.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream("chat\ntype hello **world** :fire:\nkey enter\ntick\nrender\n"
				.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			Main.main(new String[] {"--name", "Steve", "--run", run.toString()});
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertTrue(printed.toString(StandardCharsets.UTF_8).contains("\"Steve\"] [#AAAAAA \": \"] [#FFFFFF \"hello \"] "
				+ "[#FFFFFF bold \"world\"] [#FFFFFF \" \"] [#FFFFFF hover=fire \"🔥\"]\n"), printed::toString);
	}
}
