/*
 * Wraps every call to the current ChatHeadsBridge in an availability check and a LinkageError
 * guard. When unavailable, the methods return false or 0, or do nothing. The first LinkageError
 * from any of the three methods trips disable, which swaps in NONE and sets a flag. isAvailable
 * honours that flag even if setBridge installs another bridge later.
 */
package net.landano.chatreworked.client.compat.chatheads;

import java.util.UUID;

import net.minecraft.class_332;

/**
 * Centralised access point for the currently active {@link ChatHeadsBridge}. Compatibility is
 * disabled for the rest of the session when the bridge fails to link.
 *
 * @see ChatHeadsBridge
 */
public final class ChatHeadsCompat {

    private static ChatHeadsBridge bridge = ChatHeadsBridge.NONE;
    /**
     * Once true it stays true, because no method clears it.
     */
    private static boolean disabled;

    private ChatHeadsCompat() {
    }

    public static void setBridge(ChatHeadsBridge newBridge) {
        bridge = newBridge;
    }

    public static boolean isAvailable() {
        return bridge != ChatHeadsBridge.NONE && !disabled;
    }

    public static boolean canRender(UUID playerId) {
        if (!isAvailable()) {
            return false;
        }

        try {
            return bridge.canRender(playerId);
        } catch (LinkageError error) {
            disable();
            return false;
        }
    }

    public static int headWidth(UUID playerId) {
        if (!isAvailable()) {
            return 0;
        }

        try {
            return bridge.headWidth(playerId);
        } catch (LinkageError error) {
            disable();
            return 0;
        }
    }

    public static void renderHead(class_332 graphics, UUID playerId, int x, int y, float opacity) {
        if (!isAvailable()) {
            return;
        }

        try {
            bridge.renderHead(graphics, playerId, x, y, opacity);
        } catch (LinkageError error) {
            disable();
        }
    }

    /**
     * All three delegating methods share this, so any of them can turn compatibility off for the
     * session.
     */
    private static void disable() {
        disabled = true;
        bridge = ChatHeadsBridge.NONE;
        System.err.println("[ChatReworked] Unsupported Chat Heads version; compatibility has been disabled.");
    }
}
