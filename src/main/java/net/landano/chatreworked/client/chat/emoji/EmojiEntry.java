package net.landano.chatreworked.client.chat.emoji;

import java.util.List;
import java.util.Locale;

/**
 * One emoji of the catalog. supported is true for emojis the mod retextures.
 */
public record EmojiEntry(String value, String name, List<String> aliases, List<String> keywords, boolean supported) {
    /**
     * A blank query matches everything; otherwise the name, an alias or a keyword must contain it,
     * case ignored.
     */
    public boolean matches(String query) {
        if (query == null || query.isBlank()) {
            return true;
        }
        String needle = query.trim().toLowerCase(Locale.ROOT);
        if (name.toLowerCase(Locale.ROOT).contains(needle)) {
            return true;
        }
        return aliases.stream().anyMatch(alias -> alias.toLowerCase(Locale.ROOT).contains(needle))
                || keywords.stream().anyMatch(keyword -> keyword.toLowerCase(Locale.ROOT).contains(needle));
    }
}
