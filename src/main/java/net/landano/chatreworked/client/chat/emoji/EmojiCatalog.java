/*
 * Loads a bundled JSON list of emojis once, on first request; each entry has a value, a name, and
 * optional aliases and keywords. Each entry is marked supported when its emoji is in a fixed set.
 * Shortcode lookup builds a second lazily cached map from the normalized names and aliases of
 * supported entries to their emoji. A missing or malformed resource surfaces as
 * IllegalStateException on that first request.
 */
package net.landano.chatreworked.client.chat.emoji;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class EmojiCatalog {
    private static final String CATALOG_PATH = "/assets/chatreworked/emojis/emoji_catalog.json";
    /**
     * Only entries whose emoji string is in this set get supported=true, and only those can be
     * reached through shortcodes.
     */
    private static final Set<String> SUPPORTED_EMOJIS = Set.of(
            "😀", "☺", "😂", "😎", "😍", "👍",
            "😭", "🔥", "😔", "😦", "🙁", "☹",
            "😊", "😐", "🤓", "🤨", "😠", "😡",
            "💀", "😖", "❤", "👎", "😨", "🙂",
            "👆", "👀", "🙏", "🥀", "💔", "😲",
            "🤮", "🤡", "🙃", "💩", "🎉"
    );
    private static List<EmojiEntry> cachedEntries;
    private static Map<String, String> cachedShortcodes;

    private EmojiCatalog() {
    }

    public static List<EmojiEntry> getEntries() {
        if (cachedEntries == null) {
            cachedEntries = loadEntries();
        }
        return cachedEntries;
    }

    /**
     * The query is normalized the same way as the keys, so " Thumbs Up " looks up "thumbs_up".
     */
    public static Optional<String> findSupportedEmoji(String shortcode) {
        if (cachedShortcodes == null) {
            cachedShortcodes = buildShortcodeMap();
        }
        return Optional.ofNullable(cachedShortcodes.get(normalizeShortcode(shortcode)));
    }

    private static Map<String, String> buildShortcodeMap() {
        Map<String, String> shortcodes = new HashMap<>();
        for (EmojiEntry entry : getEntries()) {
            if (!entry.supported()) {
                continue;
            }
            // With putIfAbsent, the earlier entry in catalog order wins a collision. Names and
            // aliases share one key space, so an earlier alias can shadow a later name.
            shortcodes.putIfAbsent(normalizeShortcode(entry.name()), entry.value());
            for (String alias : entry.aliases()) {
                shortcodes.putIfAbsent(normalizeShortcode(alias), entry.value());
            }
        }
        return Map.copyOf(shortcodes);
    }

    private static String normalizeShortcode(String shortcode) {
        // Root-locale lowercasing keeps keys independent of the user's locale; spaces become
        // underscores.
        return shortcode.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
    }

    private static List<EmojiEntry> loadEntries() {
        InputStream stream = EmojiCatalog.class.getResourceAsStream(CATALOG_PATH);
        // getResourceAsStream returns null when the resource is absent from the classpath.
        if (stream == null) {
            throw new IllegalStateException("Missing emoji catalog: " + CATALOG_PATH);
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonArray root = JsonParser.parseReader(reader).getAsJsonArray();
            List<EmojiEntry> entries = new ArrayList<>(root.size());
            for (JsonElement element : root) {
                JsonObject object = element.getAsJsonObject();
                // "emoji" and "name" are required; when either is missing, get returns null and
                // the call fails inside the try, which wraps the error.
                String value = object.get("emoji").getAsString();
                String name = object.get("name").getAsString();
                List<String> aliases = new ArrayList<>();
                if (object.has("aliases")) {
                    for (JsonElement alias : object.getAsJsonArray("aliases")) {
                        aliases.add(alias.getAsString());
                    }
                }
                List<String> keywords = new ArrayList<>();
                if (object.has("keywords")) {
                    for (JsonElement keyword : object.getAsJsonArray("keywords")) {
                        keywords.add(keyword.getAsString());
                    }
                }
                entries.add(new EmojiEntry(value, name, List.copyOf(aliases), List.copyOf(keywords), SUPPORTED_EMOJIS.contains(value)));
            }
            return List.copyOf(entries);
        } catch (Exception exception) {
            throw new IllegalStateException("Failed to load emoji catalog", exception);
        }
    }
}
