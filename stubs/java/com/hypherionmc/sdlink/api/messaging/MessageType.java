// Stand-in for Simple Discord Link's MessageType: the kind of a relayed message.
package com.hypherionmc.sdlink.api.messaging;

public enum MessageType {
    CHAT
}
