// Stand-in for Minecraft 1.21.1 RegistryByteBuf (intermediary class_9129): the buffer type packet codecs receive.
package net.minecraft;

public class class_9129 extends class_2540 {
}
