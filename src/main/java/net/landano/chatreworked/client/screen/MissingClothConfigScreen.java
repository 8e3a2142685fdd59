/*
 * Shows three centred message lines and a Back button, and returns to the screen it was opened
 * from when it is closed.
 */
package net.landano.chatreworked.client.screen;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class MissingClothConfigScreen extends class_437 {
    private final class_437 parent;

    public MissingClothConfigScreen(class_437 parent) {
        super(class_2561.method_43471("gui.chatreworked.config.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The button is 200 by 20, centred horizontally and 40 pixels below the middle; pressing
        // it closes the screen through method_25419.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), button -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 / 2 + 40, 200, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Base rendering runs first so that the message lines are drawn on top of it.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);

        // The first line is white and sits 40 pixels above the middle; the next two are grey, at
        // 15 above and at the centre.
        guiGraphics.method_27534(
                this.field_22793,
                class_2561.method_43471("gui.chatreworked.cloth_config_missing.0"),
                this.field_22789 / 2,
                this.field_22790 / 2 - 40,
                0xFFFFFF
        );

        guiGraphics.method_27534(
                this.field_22793,
                class_2561.method_43471("gui.chatreworked.cloth_config_missing.1"),
                this.field_22789 / 2,
                this.field_22790 / 2 - 15,
                0xAAAAAA
        );

        guiGraphics.method_27534(
                this.field_22793,
                class_2561.method_43471("gui.chatreworked.cloth_config_missing.2"),
                this.field_22789 / 2,
                this.field_22790 / 2,
                0xAAAAAA
        );
    }

    /**
     * Closing switches back to the stored parent instead of running the base behaviour, and does
     * nothing when field_22787 is null.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }
}
