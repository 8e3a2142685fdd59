// Stand-in for Minecraft 1.21.1 AbstractClientPlayerEntity (intermediary class_742): an intermediate supertype only.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(GameProfile profile, int permissionLevel) {
        super(profile, permissionLevel);
    }
}
