// Stand-in for Minecraft 1.21.1 MessageSignatureData (intermediary class_7469): only a parameter type here.
package net.minecraft;

public final class class_7469 {
}
