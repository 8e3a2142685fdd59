// Stand-in for Minecraft 1.21.1 NarrationMessageBuilder (intermediary class_6382): narration is not reproduced.
package net.minecraft;

public interface class_6382 {
}
