package net.landano.chatreworked.client.chat;

import net.landano.chatreworked.config.CommonConfig;

import org.jetbrains.annotations.Nullable;

/**
 * The server settings the client reads, as the last UpdateClientChatConfigS2C set them. The format
 * starts null; its readers fall back to their own defaults until the server sends one.
 */
public final class ClientServerChatConfigHolder {
    @Nullable
    public static String playerMessageFormat;
    public static CommonConfig.AtEveryonePermission atEveryonePermission = CommonConfig.AtEveryonePermission.OPERATORS_ONLY;

    private ClientServerChatConfigHolder() {
    }
}
