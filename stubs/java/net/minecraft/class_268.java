// Stand-in for Minecraft 1.21.1 Team (intermediary class_268): prefix, suffix and colour.
package net.minecraft;

public class class_268 {
    private final class_2561 prefix = class_2561.method_43473();
    private final class_2561 suffix = class_2561.method_43473();

    public class_2561 method_1144() {
        return prefix;
    }

    public class_2561 method_1136() {
        return suffix;
    }

    public class_124 method_1202() {
        return class_124.field_1070;
    }
}
