// Stand-in for Simple Discord Link's MessageChannelConfig: where each kind of message goes.
package com.hypherionmc.sdlink.core.config.impl;

import com.hypherionmc.sdlink.api.messaging.MessageDestination;

public class MessageChannelConfig {
    public DestinationObject chat = new DestinationObject();

    public static class DestinationObject {
        public MessageDestination channel = MessageDestination.CHAT;
        /**
         * A channel id or webhook URL, used when channel is OVERRIDE.
         */
        public String override = "";
    }
}
