// Stand-in for Minecraft 1.21.1 Mouse (intermediary class_312): the cursor in window coordinates, set by the host.
package net.minecraft;

public class class_312 {
    public double x;
    public double y;

    public double method_1603() {
        return x;
    }

    public double method_1604() {
        return y;
    }
}
