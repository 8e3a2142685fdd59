// Stand-in for Balm's PlayerLogoutEvent: a player left the server.
package net.blay09.mods.balm.api.event;

import net.minecraft.class_3222;

public class PlayerLogoutEvent {
    private final class_3222 player;

    public PlayerLogoutEvent(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
