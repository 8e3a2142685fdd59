/*
 * Client-side setup run inside Balm's client initialization. It loads the client config and the
 * chat tutorial state, then binds a ClientPacketHandlers method to each S2C packet that
 * ChatReworked registered. It also installs the Chat Heads bridge when that mod is present. Only
 * handlers are attached here; the packet registrations themselves come from the common entrypoint.
 */
package net.landano.chatreworked;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.EmptyLoadContext;
import net.blay09.mods.balm.api.client.BalmClient;
import net.fabricmc.api.ClientModInitializer;
import net.landano.chatreworked.client.chat.tutorial.ClientChatTutorialHandler;
import net.landano.chatreworked.client.compat.chatheads.ChatHeadsCompat;
import net.landano.chatreworked.client.compat.chatheads.ChatHeadsModBridge;
import net.landano.chatreworked.client.network.ClientPacketHandlers;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.ModPackets;
import net.landano.chatreworked.config.ModConfigs;

/**
 * Fabric client entrypoint: loads the client config and the tutorial state, and sets the client
 * handler of every S2C packet.
 */
public class ChatReworkedClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        BalmClient.initialize(ChatReworked.MOD_ID, EmptyLoadContext.INSTANCE, () -> {
            // Loaded first so the tutorial state and the packet handlers set up after it can read
            // ModConfigs.CLIENT.get().
            ModConfigs.CLIENT.load(Balm.getConfig().getConfigDir());
            ClientChatTutorialHandler.load();

            // Pairs each of the twelve S2C packets registered in ChatReworked with its
            // ClientPacketHandlers method, one call per packet.
            ModNetworking.setS2CHandler(ModPackets.NEW_PLAYER_MESSAGE_UPDATE_S2C, ClientPacketHandlers::handleNewMessageUpdate);
            ModNetworking.setS2CHandler(ModPackets.DELETED_MESSAGE_UPDATE_S2C, ClientPacketHandlers::handleDeletedMessageUpdate);
            ModNetworking.setS2CHandler(ModPackets.EDITED_MESSAGE_UPDATE_S2C, ClientPacketHandlers::handleEditedMessageUpdate);
            ModNetworking.setS2CHandler(ModPackets.IMAGE_UPLOAD_ERROR_S2C, ClientPacketHandlers::handleImageUploadError);
            ModNetworking.setS2CHandler(ModPackets.IMAGE_PREVIEW_S2C, ClientPacketHandlers::handleImagePreview);
            ModNetworking.setS2CHandler(ModPackets.FULL_IMAGE_START_S2C, ClientPacketHandlers::handleFullImageStart);
            ModNetworking.setS2CHandler(ModPackets.FULL_IMAGE_CHUNK_S2C, ClientPacketHandlers::handleFullImageChunk);
            ModNetworking.setS2CHandler(ModPackets.FULL_IMAGE_FINISH_S2C, ClientPacketHandlers::handleFullImageFinish);
            ModNetworking.setS2CHandler(ModPackets.OPEN_IMAGES_S2C, ClientPacketHandlers::handleOpenImages);
            ModNetworking.setS2CHandler(ModPackets.IMAGE_MANIFEST_S2C, ClientPacketHandlers::handleImageManifest);
            ModNetworking.setS2CHandler(ModPackets.UPDATE_CLIENT_CHAT_CONFIG_S2C, ClientPacketHandlers::handleUpdateClientChatConfig);
            ModNetworking.setS2CHandler(ModPackets.QUITTING_DELETED_MESSAGE_IMAGES_S2C, ClientPacketHandlers::handleQuittingDeletedMessageImages);

            // ChatHeadsModBridge imports Chat Heads classes, so it is constructed only behind this
            // check, when the chat_heads mod is loaded.
            if (Balm.isModLoaded("chat_heads")) {
                ChatHeadsCompat.setBridge(new ChatHeadsModBridge());
            }
        });
    }
}
