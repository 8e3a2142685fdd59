/*
 * Wires the mod's server-side reactions to Balm events. init registers three listeners, each
 * passing the event's player or server to a private handler. On login, the joining player is sent
 * the current common config's image limits, message format and at-everyone permission. On logout,
 * that player's rate-limit and pending image-transfer state are dropped, and their stored images
 * only when the config asks for it. On server start, the config is reloaded and two static
 * managers are emptied.
 */
package net.landano.chatreworked.common.event;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.PlayerLoginEvent;
import net.blay09.mods.balm.api.event.PlayerLogoutEvent;
import net.blay09.mods.balm.api.event.server.ServerStartingEvent;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.UpdateClientChatConfigS2C;
import net.landano.chatreworked.config.CommonConfig;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.chat.ServerCustomPlayerMessageManager;
import net.landano.chatreworked.server.chat.image.ServerChatImageTransactionManager;
import net.landano.chatreworked.server.network.ServerPacketRateLimiter;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ModEvents {
    private ModEvents() {
    }

    /**
     * Must run before the first login, logout or server-start event, or those events pass
     * unhandled.
     */
    public static void init() {
        Balm.getEvents().onEvent(PlayerLoginEvent.class, event -> onPlayerJoin(event.getPlayer()));
        Balm.getEvents().onEvent(PlayerLogoutEvent.class, event -> onPlayerQuit(event.getPlayer()));
        Balm.getEvents().onEvent(ServerStartingEvent.class, event -> onServerStarting(event.getServer()));
    }

    private static void onPlayerJoin(class_3222 player) {
        CommonConfig config = ModConfigs.COMMON.get();
        // The config is read at each join, so a player receives whatever values are loaded at that
        // moment, not those from startup.
        ModNetworking.sendToPlayer(player, new UpdateClientChatConfigS2C(
                config.images.allowImages,
                config.images.maxMessageImages,
                config.images.maxImageSizeKiB,
                config.playerMessageFormat,
                config.atEveryonePermission
        ));
    }

    private static void onPlayerQuit(class_3222 player) {
        // Per-player state is released before the config check, so it is dropped even when the
        // player's images are kept.
        ServerPacketRateLimiter.removePlayer(player.method_5667());
        ServerChatImageTransactionManager.removePendingForPlayer(player.field_13995, player.method_5667());

        if (!ModConfigs.COMMON.get().images.deletePlayerImagesOnQuitting)
            return;

        ServerCustomPlayerMessageManager.removeImagesForPlayer(player.field_13995, player.method_5667());
    }

    private static void onServerStarting(MinecraftServer server) {
        // Reloading here means joins after startup send freshly read values; the clears empty
        // static state that would otherwise survive from an earlier server run in the same
        // process.
        ModConfigs.COMMON.reload();
        ServerCustomPlayerMessageManager.clear();
        ServerPacketRateLimiter.clear();
    }
}
