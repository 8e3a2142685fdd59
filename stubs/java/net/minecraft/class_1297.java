// Stand-in for Minecraft 1.21.1 Entity (intermediary class_1297): only what players need here.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private final UUID uuid;
    protected int permissionLevel;

    protected class_1297(UUID uuid, int permissionLevel) {
        this.uuid = uuid;
        this.permissionLevel = permissionLevel;
    }

    public UUID method_5667() {
        return uuid;
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public String method_5845() {
        return uuid.toString();
    }

    // The stand-in world has no teams, so the display name is the plain name.
    public abstract class_2561 method_5476();
}
