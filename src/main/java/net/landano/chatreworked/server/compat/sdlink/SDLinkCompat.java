/*
 * Forwards chat message events (sending with images, editing, deleting, removing attachments,
 * forgetting and clearing) to SimpleDiscordLinkCompat when the sdlink mod is loaded, with calls
 * tied together by the same message id. Each method checks availability first, then catches
 * linkage and runtime errors so they are logged here instead of reaching the chat code. After the
 * first such error, the integration stays off.
 */
package net.landano.chatreworked.server.compat.sdlink;

import java.util.List;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.landano.chatreworked.ChatReworked;
import net.landano.chatreworked.server.chat.image.ServerChatImage;
import net.minecraft.class_3222;

public final class SDLinkCompat {

    /**
     * Starts false; nothing in this class sets it back.
     */
    private static boolean disabled;

    private SDLinkCompat() {
    }

    public static void sendChatMessage(UUID messageId, class_3222 player, String content, List<ServerChatImage> images) {
        // Returns without effect when disabled or when sdlink is absent, so callers need no check
        // of their own.
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.sendChatMessage(messageId, player, content, images);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void editChatMessage(UUID messageId, String content) {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.editChatMessage(messageId, content);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void deleteChatMessage(UUID messageId) {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.deleteChatMessage(messageId);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void removeAttachments(UUID messageId) {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.removeAttachments(messageId);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void forgetChatMessage(UUID messageId) {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.forgetChatMessage(messageId);
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    public static void clear() {
        if (!available()) {
            return;
        }

        try {
            SimpleDiscordLinkCompat.clear();
        } catch (LinkageError | RuntimeException error) {
            disable(error);
        }
    }

    private static boolean available() {
        // The disabled flag is tested first, so once it is set the mod lookup is skipped.
        return !disabled && Balm.isModLoaded("sdlink");
    }

    /**
     * The flag is static and never cleared here, so one failure in any call turns off every later
     * send, edit, delete, attachment removal, forget and clear.
     */
    private static void disable(Throwable error) {
        disabled = true;
        ChatReworked.LOGGER.error("Simple Discord Link compatibility failed and has been disabled.", error);
    }
}
