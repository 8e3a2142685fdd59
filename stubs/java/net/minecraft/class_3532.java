// Stand-in for Minecraft 1.21.1 MathHelper (intermediary class_3532): clamping, floor and ceil.
package net.minecraft;

/**
 * Clamping applies the minimum and then the maximum, and floor and ceil cast the results of
 * Math.floor and Math.ceil.
 */
public final class class_3532 {
    private class_3532() {
    }

    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    public static int method_15375(float value) {
        return (int) Math.floor(value);
    }

    public static int method_15384(double value) {
        return (int) Math.ceil(value);
    }

    public static int method_15386(float value) {
        return (int) Math.ceil(value);
    }
}
