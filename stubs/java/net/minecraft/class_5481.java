// Stand-in for Minecraft 1.21.1 OrderedText (intermediary class_5481): a sequence of styled code points fed to a visitor.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    class_5481 field_26385 = visitor -> true;

    boolean accept(class_5224 visitor);
}
