// Stand-in for Minecraft 1.21.1 Keyboard (intermediary class_309): setting the clipboard prints it; it also holds the
// modifier keys the host holds down.
package net.minecraft;

public class class_309 {
    // GLFW modifier bits held down: 1 shift, 2 control.
    public int modifiers;

    public void method_1455(String text) {
        class_310.log.accept("clipboard " + text);
    }
}
