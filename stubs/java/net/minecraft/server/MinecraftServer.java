// Stand-in for Minecraft 1.21.1 MinecraftServer: the integrated server's task queue, player list and commands.
package net.minecraft.server;

import net.minecraft.class_2170;
import net.minecraft.class_3324;
import net.minecraft.class_4093;

public class MinecraftServer extends class_4093<Runnable> {
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170();

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }
}
