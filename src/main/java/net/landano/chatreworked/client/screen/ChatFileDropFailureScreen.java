package net.landano.chatreworked.client.screen;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;

// Reports files that could not be sent because they were not images or exceeded the image limit.
public final class ChatFileDropFailureScreen extends class_437 implements ChatFocusedScreen {
    private final class_437 parent;
    private final List<String> notImages;
    private final List<String> tooManyImages;

    // Creates a drop-failure screen that lists every rejected file grouped by reason.
    public ChatFileDropFailureScreen(final class_437 parent, final List<String> notImages, final List<String> tooManyImages) {
        super(class_2561.method_43471("gui.chatreworked.files_upload_failed"));
        this.parent = parent;
        // List.copyOf takes a snapshot, so later changes to the caller's lists do not affect this
        // screen. It also rejects null lists and null elements.
        this.notImages = List.copyOf(notImages);
        this.tooManyImages = List.copyOf(tooManyImages);
    }

    @Override
    // Adds the button that returns the player to the previous screen.
    protected void method_25426() {
        // Returns straight to the parent, like method_25419.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.back"), button -> this.field_22787.method_1507(this.parent)).method_46434(this.field_22789 / 2 - 50, this.field_22790 - 32, 100, 20).method_46431());
    }

    @Override
    // Closes this screen.
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    @Override
    // Draws the failed-file columns.
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        super.method_25394(graphics, mouseX, mouseY, partialTick);

        graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);

        final boolean hasNotImages = !notImages.isEmpty();
        final boolean hasTooManyImages = !tooManyImages.isEmpty();

        // With both failure kinds, the columns are centred at one quarter and three quarters of
        // the width. With one kind, a single column is centred. With neither, only the title is
        // drawn.
        if (hasNotImages && hasTooManyImages) {
            this.renderFailureColumn(graphics,
                    this.field_22789 / 4, 52,
                    class_2561.method_43471("gui.chatreworked.cancelled_uploads.not_image"),
                    notImages);

            this.renderFailureColumn(graphics,
                    this.field_22789 * 3 / 4, 52,
                    class_2561.method_43471("gui.chatreworked.cancelled_uploads.exceeding_limit"),
                    tooManyImages);
        } else if (hasNotImages) {
            this.renderFailureColumn(graphics,
                    this.field_22789 / 2, 52,
                    class_2561.method_43471("gui.chatreworked.cancelled_uploads.not_image"),
                    notImages);
        } else if (hasTooManyImages) {
            this.renderFailureColumn(graphics,
                    this.field_22789 / 2, 52,
                    class_2561.method_43471("gui.chatreworked.cancelled_uploads.exceeding_limit"),
                    tooManyImages);
        }
    }

    // Renders one failure reason and its file names, one trimmed line per file.
    private void renderFailureColumn(final class_332 graphics, final int centerX, final int y, final class_5250 heading, final List<String> files) {
        // Example: at width 400 each column is 176 wide. Centres 100 and 300 give left edges 12
        // and 212, leaving a 24px gap.
        final int columnWidth = this.field_22789 / 2 - 24;
        final int left = centerX - columnWidth / 2;

        graphics.method_27534(this.field_22793, heading.method_27692(class_124.field_1073), centerX, y, 0xFFFFFF);

        // The backdrop runs from the first file row to the end of the last one and is drawn
        // behind them. An empty list gives a zero-height fill.
        graphics.method_25294(left, y + 16, left + columnWidth, y + 16 + files.size() * 10, 0x55000000);

        // File rows start 16px below the heading and advance 10px each.
        int cursorY = y + 16;
        for (final String file : files) {
            final String line = "'" + file + "'";
            graphics.method_25303(this.field_22793, this.trimToWidth(line, columnWidth), left, cursorY, 0xFFAAAA);
            cursorY += 10;
        }
    }

    // Ellipsizes a file name when it is too wide for the column.
    private String trimToWidth(String text, final int width) {
        // Text that already fits is returned unchanged, without an ellipsis.
        if (this.field_22793.method_1727(text) <= width) {
            return text;
        }

        final String ellipsis = "...";
        int ellipsisWidth = this.field_22793.method_1727(ellipsis);
        // Drops one character at a time until text plus "..." fits. If even "..." alone is too
        // wide, the text empties and only "..." is returned.
        while (!text.isEmpty() && this.field_22793.method_1727(text) + ellipsisWidth > width) {
            text = text.substring(0, text.length() - 1);
        }
        return text + ellipsis;
    }
}
