// Stand-in for Minecraft 1.21.1 ServerPlayerEntity (intermediary class_3222): a player on the server; the host wires where its packets and messages go.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    // The connection to this player's client: custom payloads, and system messages with their overlay flag.
    public Consumer<class_8710> packets = packet -> {};
    public BiConsumer<class_2561, Boolean> messages = (message, overlay) -> {};

    public class_3222(MinecraftServer server, GameProfile profile, int opLevel) {
        super(profile, opLevel);
        this.field_13995 = server;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        messages.accept(message, overlay);
    }
}
