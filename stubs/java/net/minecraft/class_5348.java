// Stand-in for Minecraft 1.21.1 StringVisitable (intermediary class_5348): a marker for text the font can measure and wrap.
package net.minecraft;

public interface class_5348 {
}
