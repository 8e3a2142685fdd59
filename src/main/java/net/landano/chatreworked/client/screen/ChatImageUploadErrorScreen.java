package net.landano.chatreworked.client.screen;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;

// Displays a modal-style error when a chat image upload fails.
public final class ChatImageUploadErrorScreen extends class_437 implements ChatFocusedScreen {
    /**
     * May be null; method_25419 passes it unchanged to method_1507.
     */
    private final @Nullable class_437 parent;
    private final class_2561 errorMessage;

    // Creates an upload-error screen backed by a translatable message.
    public ChatImageUploadErrorScreen(@Nullable final class_437 parent, final String translationKey, final List<String> arguments) {
        super(class_2561.method_43471("gui.chatreworked.image_upload_failed"));
        this.parent = parent;
        // Each string argument fills one placeholder of the translation key, and the whole message
        // takes the field_1061 formatting.
        this.errorMessage = class_2561.method_43469(translationKey, arguments.toArray()).method_27692(class_124.field_1061);
    }

    @Override
    // Adds the back button that returns to the parent screen.
    protected void method_25426() {
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), button -> this.method_25419()).method_46434(this.field_22789 / 2 - 50, this.field_22790 - 32, 100, 20).method_46431());
    }

    @Override
    // Returns to the parent screen.
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    @Override
    // Draws the wrapped error text centered around the screen middle.
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);
        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, -1);

        // The wrap width is capped at 360 and keeps a 20px margin on each side of narrow screens.
        final int textWidth = Math.min(360, this.field_22789 - 40);
        final List<class_5481> lines = this.field_22793.method_1728(this.errorMessage, textWidth);
        final int textHeight = lines.size() * 12;
        // Centres the block slightly above the middle but never above y 52, below the title at 24.
        // Example: height 240 with 3 lines gives 120 - 18 - 8 = 94.
        int y = Math.max(52, this.field_22790 / 2 - textHeight / 2 - 8);

        for (final class_5481 line : lines) {
            graphics.method_35719(this.field_22793, line, this.field_22789 / 2, y, 0xFFFF7777);
            y += 12;
        }
    }
}
