// Stand-in for Minecraft 1.21.1 Widget (intermediary class_8021): position and size.
package net.minecraft;

public interface class_8021 {
    int method_46426();

    int method_46427();

    void method_46419(int y);

    int method_25368();

    int method_25364();
}
