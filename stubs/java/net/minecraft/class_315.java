// Stand-in for Minecraft 1.21.1 GameOptions (intermediary class_315): the chat options, at their defaults.
package net.minecraft;

public class class_315 {
    private final class_7172<class_1659> chatVisibility = new class_7172<>(class_1659.field_7538);
    private final class_7172<Double> chatOpacity = new class_7172<>(1.0);
    private final class_7172<Double> chatLineSpacing = new class_7172<>(0.0);
    private final class_7172<Double> textBackgroundOpacity = new class_7172<>(0.5);
    /**
     * Minecraft holds these four as option objects like those above, and here they are plain
     * public doubles.
     */
    public double chatScale = 1.0;
    public double chatWidth = 1.0;
    public double chatHeightFocused = 1.0;
    public double chatHeightUnfocused = 0.4375;
    public boolean field_1842;

    public class_7172<class_1659> method_42539() {
        return chatVisibility;
    }

    public class_7172<Double> method_42542() {
        return chatOpacity;
    }

    public class_7172<Double> method_42546() {
        return chatLineSpacing;
    }

    public class_7172<Double> method_42550() {
        return textBackgroundOpacity;
    }
}
