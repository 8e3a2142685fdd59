// Stand-in for Minecraft 1.21.1 SoundInstance (intermediary class_1113).
package net.minecraft;

public interface class_1113 {
}
