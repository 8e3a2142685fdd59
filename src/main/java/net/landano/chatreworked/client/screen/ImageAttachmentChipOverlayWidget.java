/*
 * Draws one image attachment as a dark chip showing its trimmed file name, stacked upward by
 * index, and removes that attachment from the composer state when canceled. Each index step moves
 * the chip up by its height plus a 2-pixel gap. After a cancel the chip hides itself, stops taking
 * input and sets removed.
 */
package net.landano.chatreworked.client.screen;

import java.nio.file.Path;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_6382;

public class ImageAttachmentChipOverlayWidget extends AbstractChatComposerCancelableWidget {

    private final int imageIndex;

    /**
     * Set by onCancel; nothing in this class clears it again.
     */
    public boolean removed = false;

    public ImageAttachmentChipOverlayWidget(
            int x,
            int startY,
            int width,
            int height,
            int imageIndex
    ) {
        // Example: startY 100, height 12 and index 2 put the chip at y 72.
        super(
                x,
                startY - imageIndex * (height + 2),
                width,
                height,
                class_2561.method_43471("gui.chatreworked.image_attachment_chip_overlay")
        );
        this.imageIndex = imageIndex;
    }

    /**
     * Returns null when the index is at or beyond the current attachment count, as happens once
     * the list has shrunk, and the chip then draws no name.
     */
    private Path getImagePath() {
        return this.imageIndex < ClientChatComposerState.imageAttachmentCount()
                ? ClientChatComposerState.imageAttachments().get(this.imageIndex)
                : null;
    }

    public int getImageIndex() {
        return this.imageIndex;
    }

    @Override
    protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.method_51448().method_22903();
        // The chip is drawn inside a pushed pose moved 500 back on the z axis, which the last line
        // of the method restores.
        guiGraphics.method_51448().method_46416(0.0F, 0.0F, -500.0F);

        guiGraphics.method_25294(
                this.method_46426(),
                this.method_46427(),
                this.method_46426() + this.method_25368(),
                this.method_46427() + this.method_25364(),
                0xB0000000
        );

        class_327 font = class_310.method_1551().field_1772;

        int textLeft = this.method_46426() + 1;
        // Text space ends one pixel before the cancel button's bounds; the name is trimmed to that
        // width, and a path with no file name part falls back to the whole path string.
        int textRight = this.method_46426() + this.method_25368() - this.getCancelButtonBounds().width - 1;
        int availableTextWidth = textRight - textLeft;
        Path imagePath = this.getImagePath();

        if (imagePath != null) {
            String trimmedName = font.method_27523(
                    imagePath.getFileName() == null ? imagePath.toString() : imagePath.getFileName().toString(),
                    availableTextWidth
            );

            guiGraphics.method_27535(
                    font,
                    class_2561.method_43470(trimmedName),
                    this.method_46426() + 3,
                    this.method_46427() + 2,
                    0xFFCCCCCC
            );
        }

        // Base class drawing runs after the background and name, inside the same shifted pose.
        super.method_48579(guiGraphics, mouseX, mouseY, partialTick);

        guiGraphics.method_51448().method_22909();
    }

    @Override
    public void onCancel() {
        // Removes by the stored index; the indices held by other chips are not changed here.
        ClientChatComposerState.removeImageAt(this.imageIndex);
        this.removed = true;
        this.field_22764 = false;
        this.field_22763 = false;
    }

    @Override
    protected void method_47399(class_6382 narrationElementOutput) {
        this.method_37021(narrationElementOutput);
    }
}
