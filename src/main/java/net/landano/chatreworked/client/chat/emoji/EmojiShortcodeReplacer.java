/*
 * Turns a :shortcode: near the edit box cursor into its emoji. It first tries the case where the
 * cursor sits just past a closing colon, then the case where the cursor sits between two colons.
 * On a match, the whole span including both colons is replaced by the emoji.
 */
package net.landano.chatreworked.client.chat.emoji;

import java.util.Optional;

import net.minecraft.class_342;

public final class EmojiShortcodeReplacer {
    private EmojiShortcodeReplacer() {
    }

    public static void tryReplace(class_342 editBox) {
        String text = editBox.method_1882();
        int cursor = editBox.method_1881();
        if (text.length() < 3) {
            return;
        }
        // Cursor sits right after a closing ':'
        if (cursor > 0 && text.charAt(cursor - 1) == ':') {
            int openingColon = text.lastIndexOf(':', cursor - 2);
            if (openingColon >= 0 && tryReplaceRange(editBox, text, openingColon, cursor - 1)) {
                return;
            }
        }
        // Fallback for a cursor inside the pair: for ":fire:" with the cursor at 3, the opening
        // colon is at 0 and the closing colon at 5.
        int openingColon = text.lastIndexOf(':', cursor - 1);
        if (openingColon < 0) {
            return;
        }
        int closingColon = text.indexOf(':', cursor);
        if (closingColon < 0) {
            return;
        }
        tryReplaceRange(editBox, text, openingColon, closingColon);
    }

    private static boolean tryReplaceRange(class_342 editBox, String text, int openingColon, int closingColon) {
        // Rejects an empty shortcode, as in "::".
        if (closingColon <= openingColon + 1) {
            return false;
        }
        String shortcode = text.substring(openingColon + 1, closingColon);
        Optional<String> emoji = EmojiCatalog.findSupportedEmoji(shortcode);
        if (emoji.isEmpty()) {
            return false;
        }
        // Selects from the opening colon through the closing colon, so the inserted emoji replaces
        // that span.
        editBox.method_1875(closingColon + 1);
        editBox.method_1884(openingColon);
        editBox.method_1867(emoji.get());
        return true;
    }
}
