// Stand-in for Minecraft 1.21.1 MessageIndicator (intermediary class_7591): the tag drawn beside a chat line.
package net.minecraft;

public record class_7591(int comp_899) {
}
