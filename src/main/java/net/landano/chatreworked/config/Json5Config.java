/*
 * Loads, validates and writes one JSON5 settings object of type T through Jankson, keeping the
 * current value in memory. load() must be called first to fix the file path; after that, get(),
 * save(), reload() and readFromDisk() work against that path. Loading always rewrites the file
 * afterwards, and on any read or parse failure it falls back to fresh defaults. On writing,
 * escaped section signs are turned back into literal characters.
 */
package net.landano.chatreworked.config;

import blue.endless.jankson.Jankson;
import blue.endless.jankson.JsonObject;
import blue.endless.jankson.api.SyntaxError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.landano.chatreworked.ChatReworked;

public final class Json5Config<T> {
	private static final Jankson JANKSON = Jankson.builder().build();

	private final String fileName;
	private final Class<T> type;
	private final Supplier<T> defaults;
	private final Consumer<T> validator;
	private Path path;
	private T value;

	public Json5Config(String fileName, Class<T> type, Supplier<T> defaults, Consumer<T> validator) {
		this.fileName = fileName;
		this.type = type;
		this.defaults = defaults;
		this.validator = validator;
	}

	public void load(Path configFolder) {
		// Sets the path every other method depends on; until this runs, each of them throws
		// IllegalStateException from requirePath().
		this.path = Objects.requireNonNull(configFolder, "configFolder").resolve(this.fileName);
		this.loadFromPath();
	}

	private void loadFromPath() {
		Path path = this.requirePath();

		try {
			Files.createDirectories(path.getParent());
			if (!Files.exists(path)) {
				this.value = this.defaults.get();
				this.validator.accept(this.value);
				this.save();
				return;
			}

			this.value = this.readValue(path);
			// Writing back right after a successful read rewrites the file in the current
			// serialized layout, including the field comments.
			this.save();
		} catch (Exception exception) {
			ChatReworked.LOGGER.error("Failed to load config '" + path + "', using defaults.");
			exception.printStackTrace();
			this.value = this.defaults.get();
			this.validator.accept(this.value);
			this.save();
		}
	}

	/**
	 * A JSON object that deserializes to null is replaced by defaults, so the validator always
	 * receives a non-null object.
	 */
	private T readValue(Path path) throws IOException, SyntaxError {
		JsonObject json = JANKSON.load(path.toFile());
		T result = JANKSON.fromJson(json, this.type);
		if (result == null) {
			result = this.defaults.get();
		}

		this.validator.accept(result);
		return result;
	}

	/**
	 * Unlike reload(), this leaves the held value and the file untouched and throws on failure
	 * instead of falling back to defaults.
	 */
	public T readFromDisk() {
		Path path = this.requirePath();
		try {
			return this.readValue(path);
		} catch (Exception exception) {
			throw new RuntimeException("Failed to read config '" + path + "' from disk", exception);
		}
	}

	public void save() {
		this.writeValue(this.get());
	}

	/**
	 * Writes a caller-supplied object without making it the held value, so get() keeps returning
	 * the previous one.
	 */
	public void save(T valueToWrite) {
		Objects.requireNonNull(valueToWrite, "valueToWrite");
		this.validator.accept(valueToWrite);
		this.writeValue(valueToWrite);
	}

	private void writeValue(T valueToWrite) {
		Path path = this.requirePath();

		try {
			Files.createDirectories(path.getParent());
			String json = JANKSON.toJson(valueToWrite).toJson(true, true);
			json = restoreSectionSigns(json);
			Files.writeString(path, json, StandardCharsets.UTF_8);
		} catch (IOException exception) {
			throw new RuntimeException("Failed to save config '" + path + "'", exception);
		}
	}

	public void reload() {
		this.requirePath();
		this.loadFromPath();
	}

	public T get() {
		if (this.value == null) {
			throw new IllegalStateException("Config has not been loaded: " + this.requirePath());
		}

		return this.value;
	}

	public Path getPath() {
		return this.requirePath();
	}

	private Path requirePath() {
		if (this.path == null) {
			throw new IllegalStateException("Config path has not been initialized for " + this.fileName);
		}

		return this.path;
	}

	private static String restoreSectionSigns(String json) {
		StringBuilder result = new StringBuilder(json.length());
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (
				c == '\\'
					&& i + 5 < json.length()
					&& (json.charAt(i + 1) == 'u' || json.charAt(i + 1) == 'U')
					&& json.regionMatches(true, i + 2, "00a7", 0, 4)
					&& isUnescapedBackslash(json, i)
			) {
				result.append('§');
				i += 5;
				continue;
			}

			result.append(c);
		}

		return result.toString();
	}

	private static boolean isUnescapedBackslash(String text, int index) {
		int precedingBackslashes = 0;
		for (int i = index - 1; i >= 0 && text.charAt(i) == '\\'; i--) {
			precedingBackslashes++;
		}

		return precedingBackslashes % 2 == 0;
	}
}
