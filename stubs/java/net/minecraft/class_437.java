// Stand-in for Minecraft 1.21.1 Screen (intermediary class_437): children, drawables, focus, Escape to close, and clicks on styled text.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class class_437 extends class_362 implements class_4068 {
    protected final class_2561 field_22785;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    @Nullable
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private boolean initialized;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    // init(client, width, height): init runs only the first time a screen is shown.
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        if (!initialized) {
            method_25426();
        }
        initialized = true;
    }

    protected void method_25426() {
    }

    // clearAndInit
    protected void method_41843() {
        children.clear();
        drawables.clear();
        method_25395(null);
        method_25426();
    }

    @Override
    public List<? extends class_364> method_25396() {
        return children;
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends class_4068> T method_37060(T drawable) {
        drawables.add(drawable);
        return drawable;
    }

    // addSelectableChild
    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
        drawables.remove(child);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws only the drawables, while Minecraft's Screen first draws its background behind
        // them.
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25422() {
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public void method_29638(List<Path> paths) {
    }

    public static boolean method_25441() {
        // Reads the modifier bits the host sets instead of querying the keyboard state as
        // Minecraft does.
        return (class_310.method_1551().field_1774.modifiers & 2) != 0;
    }

    public static boolean method_25442() {
        return (class_310.method_1551().field_1774.modifiers & 1) != 0;
    }

    // handleTextClick: what a click on text with this style does.
    public boolean method_25430(@Nullable class_2583 style) {
        class_2558 event = style == null ? null : style.getClickEvent();
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            // Only logs the address here, where Minecraft opens the link or first asks for
            // confirmation, depending on the player's chat options.
            case field_11749 -> class_310.log.accept("open url " + event.getValue());
            case field_11745 -> insertText(event.getValue(), true);
            case field_11750 -> {
                if (event.getValue().startsWith("/")) {
                    field_22787.method_1562().method_45730(event.getValue().substring(1));
                }
            }
        }
        return true;
    }

    protected void insertText(String text, boolean override) {
    }
}
