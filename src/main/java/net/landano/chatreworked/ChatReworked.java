/*
 * Sets up the mod on both sides inside the callback Balm runs at initialization. The common config
 * is loaded first, then the packet types are initialized. Each client-to-server packet is bound to
 * its server handler, and each server-to-client packet is registered without one. Events and
 * commands are hooked up last. ChatReworkedClient later attaches client handlers to the same S2C
 * packet constants registered here.
 */
package net.landano.chatreworked;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.EmptyLoadContext;
import net.fabricmc.api.ModInitializer;
import net.landano.chatreworked.common.comand.ModCommands;
import net.landano.chatreworked.common.event.ModEvents;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.ModPackets;
import net.landano.chatreworked.config.ModConfigs;
import net.landano.chatreworked.server.network.ServerPacketHandlers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric main entrypoint: loads the common config and registers packets, events and commands.
 */
public class ChatReworked implements ModInitializer {
    /**
     * Mod id passed to Balm on both sides and used as the logger name; ChatReworkedClient reads it
     * from here too.
     */
    public static final String MOD_ID = "chatreworked";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // All setup runs in the callback handed to Balm rather than directly in onInitialize.
        Balm.initialize(MOD_ID, EmptyLoadContext.INSTANCE, () -> {
            // Loaded before anything else so the packet handlers, events and commands set up
            // afterwards can call ModConfigs.COMMON.get() on a loaded config.
            ModConfigs.COMMON.load(Balm.getConfig().getConfigDir());
            // Runs before the registrations below, which read the ModPackets constants.
            ModPackets.init();

            // Binds each C2S packet to the ServerPacketHandlers method the server runs when that
            // packet arrives.
            ModNetworking.registerC2S(ModPackets.PLAYER_MESSAGE_SEND_C2S, ServerPacketHandlers::handlePlayerMessageSend);
            ModNetworking.registerC2S(ModPackets.DELETE_MESSAGE_C2S, ServerPacketHandlers::handlePlayerMessageDelete);
            ModNetworking.registerC2S(ModPackets.EDIT_MESSAGE_C2S, ServerPacketHandlers::handlePlayerMessageEdit);
            ModNetworking.registerC2S(ModPackets.IMAGE_MESSAGE_START_C2S, ServerPacketHandlers::handleImageMessageStart);
            ModNetworking.registerC2S(ModPackets.IMAGE_UPLOAD_START_C2S, ServerPacketHandlers::handleImageUploadStart);
            ModNetworking.registerC2S(ModPackets.IMAGE_UPLOAD_CHUNK_C2S, ServerPacketHandlers::handleImageUploadChunk);
            ModNetworking.registerC2S(ModPackets.IMAGE_UPLOAD_FINISH_C2S, ServerPacketHandlers::handleImageUploadFinish);
            ModNetworking.registerC2S(ModPackets.IMAGE_MESSAGE_FINISH_C2S, ServerPacketHandlers::handleImageMessageFinish);
            ModNetworking.registerC2S(ModPackets.FULL_IMAGE_REQUEST_C2S, ServerPacketHandlers::handleFullImageRequest);

            // S2C packets get no handler on this side; ChatReworkedClient sets one per packet
            // through setS2CHandler.
            ModNetworking.registerS2C(ModPackets.NEW_PLAYER_MESSAGE_UPDATE_S2C);
            ModNetworking.registerS2C(ModPackets.DELETED_MESSAGE_UPDATE_S2C);
            ModNetworking.registerS2C(ModPackets.EDITED_MESSAGE_UPDATE_S2C);
            ModNetworking.registerS2C(ModPackets.IMAGE_UPLOAD_ERROR_S2C);
            ModNetworking.registerS2C(ModPackets.IMAGE_PREVIEW_S2C);
            ModNetworking.registerS2C(ModPackets.FULL_IMAGE_START_S2C);
            ModNetworking.registerS2C(ModPackets.FULL_IMAGE_CHUNK_S2C);
            ModNetworking.registerS2C(ModPackets.FULL_IMAGE_FINISH_S2C);
            ModNetworking.registerS2C(ModPackets.OPEN_IMAGES_S2C);
            ModNetworking.registerS2C(ModPackets.IMAGE_MANIFEST_S2C);
            ModNetworking.registerS2C(ModPackets.UPDATE_CLIENT_CHAT_CONFIG_S2C);
            ModNetworking.registerS2C(ModPackets.QUITTING_DELETED_MESSAGE_IMAGES_S2C);

            // Events and commands come after the config and packets they may use are in place.
            ModEvents.init();
            ModCommands.register();
        });
    }
}
