// Stand-in for Simple Discord Link's ChannelWebhookConfig: channel ids and webhook URLs.
package com.hypherionmc.sdlink.core.config.impl;

/**
 * Channel ids and webhook URLs, empty by default, webhooks off.
 */
public class ChannelWebhookConfig {
    public Webhooks webhooks = new Webhooks();
    public Channels channels = new Channels();

    public static class Webhooks {
        public boolean enabled = false;
        public String chatWebhook = "";
        public String eventsWebhook = "";
        public String consoleWebhook = "";
        public String webhookNameFormat = "%display_name%";
    }

    public static class Channels {
        public String chatChannelID = "";
        public String eventsChannelID = "";
        public String consoleChannelID = "";
    }
}
