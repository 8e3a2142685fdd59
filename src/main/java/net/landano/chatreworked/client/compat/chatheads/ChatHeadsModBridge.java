/*
 * Implements ChatHeadsBridge by finding the player in the current client connection's player list
 * by profile id and handing drawing to Chat Heads. With no connection or no matching entry,
 * nothing is drawn and the reported head width is 0.
 */
package net.landano.chatreworked.client.compat.chatheads;

import dzwdz.chat_heads.ChatHeads;

import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.jetbrains.annotations.Nullable;

/**
 * Draws heads through the Chat Heads mod, only for players the client connection lists. Loaded
 * only when that mod is present.
 */
public final class ChatHeadsModBridge implements ChatHeadsBridge {
    @Override
    public boolean canRender(UUID playerId) {
        return playerInfo(playerId) != null;
    }

    @Override
    public int headWidth(UUID playerId) {
        // Width is 0 for players not listed, matching renderHead, which draws nothing for them.
        return canRender(playerId) ? ChatHeads.HEAD_WIDTH : 0;
    }

    @Override
    public void renderHead(class_332 graphics, UUID playerId, int x, int y, float opacity) {
        class_640 playerInfo = playerInfo(playerId);
        if (playerInfo != null) {
            ChatHeads.renderChatHead(graphics, x, y, playerInfo, opacity);
        }
    }

    @Nullable
    private static class_640 playerInfo(UUID playerId) {
        // A null connection leaves no player list to search, so the lookup yields null.
        class_634 connection = class_310.method_1551().method_1562();
        if (connection == null) {
            return null;
        }
        // Linear search of the listed players by profile id; the first match is used.
        return connection.method_2880().stream()
                .filter(playerInfo -> playerInfo.method_2966().getId().equals(playerId))
                .findFirst()
                .orElse(null);
    }
}
