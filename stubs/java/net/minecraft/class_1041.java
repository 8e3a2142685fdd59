// Stand-in for Minecraft 1.21.1 Window (intermediary class_1041): framebuffer size and GUI scale.
package net.minecraft;

/**
 * The scale here is fixed at construction, while Minecraft's Window changes it through
 * setScaleFactor.
 */
public class class_1041 {
    private final int width;
    private final int height;
    private final int scale;

    public class_1041(int width, int height, int scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public int method_4486() {
        return (width + scale - 1) / scale;
    }

    public int method_4480() {
        return width;
    }

    public int method_4502() {
        return (height + scale - 1) / scale;
    }

    public int method_4507() {
        return height;
    }

    public double method_4495() {
        return scale;
    }
}
