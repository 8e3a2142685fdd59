/*
 * Routes chat packets that clients send to the server, each handler taking the decoded packet and
 * the sending player, filtering it, then handing it to ServerCustomPlayerMessageManager for text
 * messages or ServerChatImageTransactionManager for images. Send, delete and edit share the
 * chat-action rate limit, keyed by the player's UUID from method_5667. Delete and edit also need
 * the sender to own the message. Image message start and full-image requests have their own
 * limits, while the upload and finish handlers pass packets straight through.
 */
package net.landano.chatreworked.server.network;

import java.util.UUID;

import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.EditMessageC2SPacket;
import net.landano.chatreworked.common.network.packets.FullImageRequestC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageMessageStartC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadChunkC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadFinishC2SPacket;
import net.landano.chatreworked.common.network.packets.ImageUploadStartC2SPacket;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;
import net.minecraft.class_3222;

public final class ServerPacketHandlers {
    public static void handlePlayerMessageSend(PlayerMessageC2SPacket packet, class_3222 sender) {
        // The rate check runs before anything else; a refused packet is dropped silently with no
        // reply to the player.
        if (!ServerPacketRateLimiter.allowChatAction(sender.method_5667())) {
            return;
        }
        // Null or whitespace-only text is dropped, so content like "   " never reaches the
        // manager.
        if (packet.content() == null || packet.content().isBlank()) {
            return;
        }
        // The display name comes from the sender's game profile (method_7334), not from the
        // packet, so clients cannot choose it.
        ServerCustomPlayerMessageManager.acceptNewMessage(
                sender,
                packet.content(),
                sender.method_7334().getName(),
                packet.replyingTo(),
                0
        );
    }

    // True only if the message exists and was sent by the given player.
    private static boolean checkOwnership(class_3222 player, UUID messageId) {
        // Checking the key first keeps get() from being called for an unknown id; such ids return
        // false, so edits or deletes of missing messages are ignored.
        if (!ServerCustomPlayerMessageManager.playerMessages.containsKey(messageId)) {
            return false;
        }
        // Ownership compares the stored owner against the game-profile id.
        return ServerCustomPlayerMessageManager.playerMessages.get(messageId).owner().equals(player.method_7334().getId());
    }

    public static void handlePlayerMessageDelete(DeleteMessageC2SPacket packet, class_3222 sender) {
        if (!ServerPacketRateLimiter.allowChatAction(sender.method_5667())) {
            return;
        }
        // A failed ownership check sends nothing back to the client.
        if (checkOwnership(sender, packet.messageId())) {
            ServerCustomPlayerMessageManager.deleteMessage(sender, packet.messageId());
        }
    }

    public static void handlePlayerMessageEdit(EditMessageC2SPacket packet, class_3222 sender) {
        if (!ServerPacketRateLimiter.allowChatAction(sender.method_5667())) {
            return;
        }
        // Unlike sending, the new text gets no null or blank check in this handler.
        if (checkOwnership(sender, packet.messageId())) {
            ServerCustomPlayerMessageManager.editMessage(sender, packet.messageId(), packet.newText());
        }
    }

    public static void handleImageMessageStart(ImageMessageStartC2SPacket packet, class_3222 sender) {
        // Image messages use their own limit, separate from the text chat budget.
        if (!ServerPacketRateLimiter.allowImageMessageStart(sender.method_5667())) {
            return;
        }
        ServerChatImageTransactionManager.startMessage(packet, sender);
    }

    public static void handleImageUploadStart(ImageUploadStartC2SPacket packet, class_3222 sender) {
        // Upload packets reach the transaction manager without a rate check in this class.
        ServerChatImageTransactionManager.startUpload(packet, sender);
    }

    public static void handleImageUploadChunk(ImageUploadChunkC2SPacket packet, class_3222 sender) {
        ServerChatImageTransactionManager.receiveChunk(packet, sender);
    }

    public static void handleImageUploadFinish(ImageUploadFinishC2SPacket packet, class_3222 sender) {
        ServerChatImageTransactionManager.finishUpload(packet, sender);
    }

    public static void handleImageMessageFinish(ImageMessageFinishC2SPacket packet, class_3222 sender) {
        ServerChatImageTransactionManager.finishMessage(packet, sender);
    }

    public static void handleFullImageRequest(FullImageRequestC2SPacket packet, class_3222 sender) {
        // Full-image requests are limited separately from chat actions and image starts.
        if (!ServerPacketRateLimiter.allowFullImageRequest(sender.method_5667())) {
            return;
        }
        ServerChatImageTransactionManager.handleFullImageRequest(packet, sender);
    }
}
