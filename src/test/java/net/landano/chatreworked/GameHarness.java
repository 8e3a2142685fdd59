package net.landano.chatreworked;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/**
 * Starts the stand-in game, which loads the mod through its entrypoints, once per test class (each class runs in a JVM
 * of its own), and reads back what the game prints for the commands a test types.
 */
public abstract class GameHarness {
	protected static Main game;
	protected static Path runDirectory;
	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/**
	 * Starts the game as the player Steve in a new run folder, unless the options name another (a test that needs
	 * files in place before the mod loads writes them there first).
	 */
	protected static Main start(String... options) throws Exception {
		List<String> args = new ArrayList<>(List.of(options));
		if (!args.contains("--run")) {
			args.addAll(List.of("--run", Files.createTempDirectory("chatreworked").toString()));
		}
		if (!args.contains("--name")) {
			args.addAll(List.of("--name", "Steve"));
		}
		runDirectory = Path.of(args.get(args.indexOf("--run") + 1));
		game = new Main(args.toArray(String[]::new), new PrintStream(output, true, StandardCharsets.UTF_8));
		return game;
	}

	/**
	 * Runs the commands as typed into the game and returns what it printed meanwhile; a command that fails fails the
	 * test.
	 */
	protected static String run(String... commands) {
		output.reset();
		for (String command : commands) {
			game.command(command);
		}
		String printed = output.toString(StandardCharsets.UTF_8);
		assertFalse(printed.contains("\nerror ") || printed.startsWith("error "), printed);
		return printed;
	}
}
