/*
 * Builds, draws and handles clicks for a right-click menu over a chat entry. create chooses the
 * options by entry type. System entries get a copy option, and player entries get reply, copy and
 * view images, plus edit and delete when the message is the player's own. The constructor sizes
 * the menu from its labels and then moves it inside the window, so x and y can differ from the
 * click point. render and mouseClicked use the same row layout, so the row that is highlighted is
 * the row that a click selects.
 */
package net.landano.chatreworked.client.chat.menu;

import java.util.ArrayList;
import java.util.List;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.landano.chatreworked.client.chat.SystemChatEntry;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.client.screen.ChatFocusedConfirmScreen;
import net.landano.chatreworked.client.screen.ChatImageViewerScreen;
import net.landano.chatreworked.common.network.ModNetworking;
import net.landano.chatreworked.common.network.packets.DeleteMessageC2SPacket;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

public final class ChatContextMenu {
    private static final int PADDING_X = 6;
    private static final int PADDING_Y = 1;
    private static final int OPTION_HEIGHT = 12;
    private static final int MIN_WIDTH = 74;

    /**
     * The list order is the display order from top to bottom, and it is also the order that click
     * indices map onto.
     */
    private final List<ChatContextMenuOption> options;

    private int x;
    private int y;
    private int width;
    private int height;

    private ChatContextMenu(List<ChatContextMenuOption> options, int x, int y) {
        this.options = options;
        this.x = x;
        this.y = y;
        // The size must be computed before clamping, because the clamp uses width and height.
        this.recalculateSize();
        this.clampToScreen();
    }

    public static ChatContextMenu create(PixelChatRenderer.ChatEntryHit hit, int mouseX, int mouseY) {
        class_310 client = class_310.method_1551();
        List<ChatContextMenuOption> options = new ArrayList<>();

        if (hit.entry() instanceof SystemChatEntry entry) {
            options.add(new ChatContextMenuOption(
                    class_2561.method_43471("gui.chatreworked.context_menu.copy_text"),
                    true,
                    () -> client.field_1774.method_1455(entry.copyText())
            ));
        }

        if (hit.entry() instanceof PlayerChatEntry entry) {
            boolean own = entry.isOwnMessage();
            // View images is always added for a player entry, but it is disabled when the message
            // has no images, so it shows grey and ignores clicks.
            boolean hasImages = entry.message().images() > 0;

            options.add(new ChatContextMenuOption(
                    class_2561.method_43471("gui.chatreworked.context_menu.reply"),
                    true,
                    () -> ClientChatComposerState.beginReply(entry.message())
            ));

            options.add(new ChatContextMenuOption(
                    class_2561.method_43471("gui.chatreworked.context_menu.copy_text"),
                    true,
                    () -> client.field_1774.method_1455(entry.copyText())
            ));

            options.add(new ChatContextMenuOption(
                    class_2561.method_43471("gui.chatreworked.context_menu.view_images"),
                    hasImages,
                    () -> class_310.method_1551().method_1507(new ChatImageViewerScreen(client.field_1755, entry.message().id(), 0))
            ));

            if (own) {
                options.add(new ChatContextMenuOption(
                        class_2561.method_43471("gui.chatreworked.context_menu.edit"),
                        true,
                        () -> ClientChatComposerState.beginEdit(entry.message())
                ));

                options.add(new ChatContextMenuOption(
                        class_2561.method_43471("gui.chatreworked.context_menu.delete").method_27692(class_124.field_1061),
                        true,
                        () -> {
                            // Holding shift skips the confirmation
                            if (class_437.method_25442()) {
                                ModNetworking.sendToServer(new DeleteMessageC2SPacket(entry.message().id()));
                            } else {
                                // The screen open at click time is captured, so it comes back
                                // after either confirming or cancelling the delete.
                                class_437 previous = client.field_1755;
                                client.method_1507(new ChatFocusedConfirmScreen(
                                        confirmed -> {
                                            if (confirmed) ModNetworking.sendToServer(new DeleteMessageC2SPacket(entry.message().id()));
                                            client.method_1507(previous);
                                        },
                                        class_2561.method_43471("gui.chatreworked.context_menu.delete.confirm"),
                                        class_2561.method_43470("'" + PlayerChatEntry.shorten(entry.message().content()) + "'")
                                ));
                            }
                        }
                ));
            }
        }

        return new ChatContextMenu(options, mouseX, mouseY);
    }

    public void render(class_332 graphics, int mouseX, int mouseY) {
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0F, 0.0F, 200.0F);

        // The background fills the whole box. The four one-pixel strips that follow draw the
        // border over its edges.
        int background = 0xC0000000;
        int border = 0xFFFFFFFF;
        graphics.method_25294(x, y, x + width, y + height, background);
        graphics.method_25294(x, y, x + width, y + 1, border);
        graphics.method_25294(x, y + height - 1, x + width, y + height, border);
        graphics.method_25294(x, y, x + 1, y + height, border);
        graphics.method_25294(x + width - 1, y, x + width, y + height, border);

        class_310 client = class_310.method_1551();
        for (int i = 0; i < options.size(); i++) {
            ChatContextMenuOption option = options.get(i);
            int optionY = y + PADDING_Y + i * OPTION_HEIGHT;
            // Requiring isInside keeps a row from highlighting when the cursor is level with it
            // but to the left or right of the menu.
            boolean hovered = isInside(mouseX, mouseY) && mouseY >= optionY && mouseY < optionY + OPTION_HEIGHT;

            if (hovered && option.enabled())
                graphics.method_25294(x + 1, optionY, x + width - 1, optionY + OPTION_HEIGHT, 0x40FFFFFF);

            // A disabled option is never highlighted and is drawn in a dimmer colour.
            int labelColor = option.enabled() ? 0xFFFFFFFF : 0xFF777777;
            graphics.method_27535(client.field_1772, option.label(), x + PADDING_X, optionY + 2, labelColor);
        }

        graphics.method_51448().method_22909();
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 selects an option; every other button returns false and is left to the
        // caller.
        if (button != 0) return false;
        if (!isInside(mouseX, mouseY)) return false;

        // The row is the offset below the top padding divided by OPTION_HEIGHT. For example, with
        // y=100, a click at 113.5 gives (113.5-100-1)/12 ≈ 1.04, which is row 1, the second
        // option.
        int index = class_3532.method_15357((mouseY - y - PADDING_Y) / OPTION_HEIGHT);
        // A click in the top or bottom padding gives an index out of range and is consumed without
        // running anything.
        if (index < 0 || index >= options.size()) return true;

        ChatContextMenuOption option = options.get(index);
        // A click on a disabled option returns false, so it is not consumed even though it lies
        // inside the menu.
        if (!option.enabled()) return false;

        option.action().run();
        return true;
    }

    public boolean isInside(double mouseX, double mouseY) {
        // The bounds are half-open, so the pixel at x + width is outside the menu.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void recalculateSize() {
        class_310 client = class_310.method_1551();
        int maxLabelWidth = MIN_WIDTH;

        for (ChatContextMenuOption option : options) {
            // The width is the widest label plus padding on both sides, and never less than
            // MIN_WIDTH. For example, an 80-pixel label gives 92.
            maxLabelWidth = Math.max(maxLabelWidth, client.field_1772.method_27525(option.label()) + PADDING_X * 2);
        }

        this.width = maxLabelWidth;
        // For example, five options give a height of 2 + 5×12 = 62.
        this.height = PADDING_Y * 2 + options.size() * OPTION_HEIGHT;
    }

    private void clampToScreen() {
        class_310 client = class_310.method_1551();
        int screenWidth = client.method_22683().method_4486();
        int screenHeight = client.method_22683().method_4502();

        // When the menu is wider or taller than the screen, Math.max keeps the upper bound at 0,
        // so the menu is pinned to the left or top edge.
        x = class_3532.method_15340(x, 0, Math.max(0, screenWidth - width));
        y = class_3532.method_15340(y, 0, Math.max(0, screenHeight - height));
    }
}
