// Stand-in for Minecraft 1.21.1 PlayerEntity (intermediary class_1657).
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1297 {
    private final GameProfile profile;

    protected class_1657(GameProfile profile, int permissionLevel) {
        super(profile.getId(), permissionLevel);
        this.profile = profile;
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43470(profile.getName());
    }

    // sendMessage: to chat, or to the action bar when overlay is set.
    public abstract void method_7353(class_2561 message, boolean overlay);
}
