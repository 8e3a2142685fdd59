/*
 * Fills a chat log template's {name} and {message} placeholders and returns the result passed
 * through class_124.method_539.
 */
package net.landano.chatreworked.common.chat;

import net.minecraft.class_124;

public final class ChatLogFormatter {
    private ChatLogFormatter() {
    }

    public static String format(String format, String playerName, String message) {
        // A null format falls back to "{name}: {message}".
        String template = format == null ? "{name}: {message}" : format;
        String formatted = template
                .replace("{name}", playerName)
                .replace("{message}", message);
        return class_124.method_539(formatted);
    }
}
