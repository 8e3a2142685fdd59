/*
 * Decides per sender and recipient whether a message is delivered; ALL lets every recipient
 * through.
 */
package net.landano.chatreworked.server.compat.chat;

import net.minecraft.class_3222;

public interface ChatRoutingBridge {

    default void prepare(class_3222 sender) {
    }

    boolean canReceive(class_3222 sender, class_3222 recipient);

    default String name() {
        return "global";
    }

    ChatRoutingBridge ALL = (sender, recipient) -> true;
}
