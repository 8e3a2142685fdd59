/*
 * Draws a 10 by 10 button holding an 8 by 8 icon inset by one pixel, and runs a supplied callback
 * when clicked. The icon switches to its hovered texture while the mouse is over the button or
 * while the linked picker reports that it is open, so the button looks active for as long as the
 * picker shows.
 */
package net.landano.chatreworked.client.screen;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

public final class EmojiPickerButton extends class_339 {
    private static final int HOVERED_BACKGROUND = 0xD0606060;

    private final class_2960 iconTexture;
    private final class_2960 hoveredIconTexture;
    private final Runnable onPress;
    private final EmojiPickerWidget picker;

    // Creates the emoji picker button.
    public EmojiPickerButton(final int x, final int y, final class_2960 iconTexture, final class_2960 hoveredIconTexture, final Runnable onPress, final EmojiPickerWidget picker) {
        super(x, y, 10, 10, class_2561.method_43471("gui.chatreworked.open_emoji_picker"));
        this.iconTexture = iconTexture;
        this.hoveredIconTexture = hoveredIconTexture;
        this.onPress = onPress;
        this.picker = picker;
    }

    @Override
    // Renders the button icon and hover background.
    protected void method_48579(final class_332 guiGraphics, final int mouseX, final int mouseY, final float partialTick) {
        // The gray fill appears only on real hover, not merely because the picker is open.
        if (this.method_49606()) {
            guiGraphics.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, HOVERED_BACKGROUND);
        }

        // A null picker counts as closed; the full 8 by 8 texture is drawn at that same size.
        guiGraphics.method_25290(this.method_49606() || (picker != null && picker.isOpen()) ? hoveredIconTexture : iconTexture, this.method_46426() + 1, this.method_46427() + 1, 0, 0, 8, 8, 8, 8);
    }

    @Override
    // Runs the press callback.
    public void method_25348(final double mouseX, final double mouseY) {
        // The widget keeps no toggle state, so opening or closing the picker is left to the
        // callback.
        this.onPress.run();
    }

    @Override
    // Adds this button to narration output.
    protected void method_47399(final class_6382 narrationOutput) {
        this.method_37021(narrationOutput);
    }
}
