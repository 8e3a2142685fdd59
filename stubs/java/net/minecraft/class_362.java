// Stand-in for Minecraft 1.21.1 AbstractParentElement (intermediary class_362): keeps the focused child and the drag state.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public abstract class class_362 implements class_4069 {
    @Nullable
    private class_364 focused;
    private boolean dragging;

    @Nullable
    @Override
    public class_364 method_25399() {
        return focused;
    }

    // The old child is told it lost focus, the new one that it has it.
    @Override
    public void method_25395(@Nullable class_364 focused) {
        if (this.focused != null) {
            this.focused.method_25365(false);
        }
        if (focused != null) {
            focused.method_25365(true);
        }
        this.focused = focused;
    }

    @Override
    public boolean method_25397() {
        return dragging;
    }

    @Override
    public void method_25398(boolean dragging) {
        this.dragging = dragging;
    }
}
