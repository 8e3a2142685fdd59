// Stand-in for Simple Discord Link's MessageDestination: the channel a message kind is sent to.
package com.hypherionmc.sdlink.api.messaging;

public enum MessageDestination {
    CHAT,
    EVENT,
    CONSOLE,
    OVERRIDE;

    public boolean isOverride() {
        return this == OVERRIDE;
    }
}
