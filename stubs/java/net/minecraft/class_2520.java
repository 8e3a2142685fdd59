// Stand-in for Minecraft 1.21.1 NbtElement (intermediary class_2520): the NBT tag type.
package net.minecraft;

public interface class_2520 {
}
