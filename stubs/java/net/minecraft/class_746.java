// Stand-in for Minecraft 1.21.1 ClientPlayerEntity (intermediary class_746): the local player; its permission level is the one the server sent.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    private final class_310 client;

    public class_746(class_310 client, GameProfile profile, int permissionLevel) {
        super(profile, permissionLevel);
        this.client = client;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) {
            client.field_1705.method_1758(message);
        } else {
            client.field_1705.method_1743().method_1812(message);
        }
    }
}
