// Stand-in for Simple Discord Link's SDLinkConfig: the loaded config as plain public fields.
package com.hypherionmc.sdlink.core.config;

import com.hypherionmc.sdlink.core.config.impl.ChannelWebhookConfig;
import com.hypherionmc.sdlink.core.config.impl.MessageChannelConfig;

/**
 * Settings as public fields with defaults, reached through a static, non-final INSTANCE.
 */
public class SDLinkConfig {
    public static SDLinkConfig INSTANCE = new SDLinkConfig();

    public ChatConfig chatConfig = new ChatConfig();
    public MessageChannelConfig messageDestinations = new MessageChannelConfig();
    public ChannelWebhookConfig channelsAndWebhooks = new ChannelWebhookConfig();
    public MessageFormatting messageFormatting = new MessageFormatting();
    public BotConfig botConfig = new BotConfig();

    public static class ChatConfig {
        public boolean playerMessages = true;
        public boolean allowMentionsFromChat = false;
    }

    public static class MessageFormatting {
        public String chat = "%player%: %message%";
    }

    public static class BotConfig {
        public String botToken = "";
    }
}
