// Stand-in for Balm's PlayerLoginEvent: a player joined the server.
package net.blay09.mods.balm.api.event;

import net.minecraft.class_3222;

public class PlayerLoginEvent {
    private final class_3222 player;

    public PlayerLoginEvent(class_3222 player) {
        this.player = player;
    }

    public class_3222 getPlayer() {
        return player;
    }
}
