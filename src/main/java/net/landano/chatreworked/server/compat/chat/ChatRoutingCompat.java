/*
 * Chooses which online players receive a sender's chat message, asking a pluggable bridge and
 * falling back to every player when no bridge is set or the bridge fails. State is static and
 * shared: setBridge installs a bridge and clears the disabled flag. A failure in prepare or
 * canReceive reverts to ALL and keeps routing global until setBridge is called again.
 */
package net.landano.chatreworked.server.compat.chat;

import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.ChatReworked;
import net.minecraft.class_3222;

public final class ChatRoutingCompat {

    private static ChatRoutingBridge bridge = ChatRoutingBridge.ALL;
    private static boolean disabled;

    private ChatRoutingCompat() {
    }

    public static void setBridge(ChatRoutingBridge newBridge) {
        // Null falls back to ALL, and clearing disabled gives a newly set bridge a fresh start.
        bridge = newBridge != null ? newBridge : ChatRoutingBridge.ALL;
        disabled = false;

        if (bridge != ChatRoutingBridge.ALL) {
            ChatReworked.LOGGER.info("Using {} for Chat Reworked message routing compatibility.", bridge.name());
        }
    }

    public static boolean isAvailable() {
        return bridge != ChatRoutingBridge.ALL && !disabled;
    }

    public static List<class_3222> recipients(class_3222 sender) {
        List<class_3222> allPlayers = sender.field_13995.method_3760().method_14571();

        if (!isAvailable()) {
            // A new list is returned on every path, so callers always get their own copy.
            return new ArrayList<>(allPlayers);
        }

        try {
            bridge.prepare(sender);
            List<class_3222> recipients = new ArrayList<>();

            for (class_3222 recipient : allPlayers) {
                if (bridge.canReceive(sender, recipient)) {
                    recipients.add(recipient);
                }
            }

            return recipients;
        } catch (LinkageError | RuntimeException error) {
            disable(error);
            return new ArrayList<>(allPlayers);
        }
    }

    private static void disable(Throwable error) {
        // The name is read before the bridge is replaced; otherwise the log would report "global".
        String bridgeName = bridge.name();
        disabled = true;
        bridge = ChatRoutingBridge.ALL;

        ChatReworked.LOGGER.error(
                "Chat routing compatibility for {} failed; falling back to global Chat Reworked delivery.",
                bridgeName,
                error
        );
    }
}
