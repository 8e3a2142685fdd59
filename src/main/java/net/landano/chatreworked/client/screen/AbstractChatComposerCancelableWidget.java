package net.landano.chatreworked.client.screen;

import java.awt.Rectangle;

import net.landano.chatreworked.client.access.ChatScreenFocusingAccess;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;

// Shared render, keyboard-fallback, and click handling for composer widgets with a cancel button.
public abstract class AbstractChatComposerCancelableWidget extends class_339 {
    // Creates a cancel widget at the supplied bounds.
    public AbstractChatComposerCancelableWidget(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    // Returns the cancel button bounds close to the widget's trailing edge.
    protected Rectangle getCancelButtonBounds() {
        // Worked example: with method_25364() 12, method_25368() 200 and method_46426() 100, the
        // square is 10 wide at x 289 and one pixel below the top, leaving a 1px margin.
        int size = this.method_25364() - 2;
        int x = this.method_46426() + this.method_25368() - size - 1;
        int y = this.method_46427() + 1;
        return new Rectangle(x, y, size, size);
    }

    @Override
    // Renders the default cancel button treatment after subclasses render their own background and text.
    protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Subclasses call this last, so the cancel button is drawn over their background and text.
        this.renderCancelButton(guiGraphics, mouseX, mouseY);
    }

    // Runs when the cancel button is clicked.
    public void onCancel() {
    }

    // Draws the small cancel button.
    private void renderCancelButton(class_332 graphics, int mouseX, int mouseY) {
        Rectangle bounds = this.getCancelButtonBounds();
        // Uses the same one-pixel mouse offset as the click test in method_25402, so the hover
        // highlight matches the clickable area.
        boolean hovered = bounds.contains(mouseX, mouseY + 1);
        int bgColor = hovered ? 0xFF555555 : 0xFF000000;

        // Draw rounded box
        graphics.method_25294(bounds.x + 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + 1, bgColor);
        graphics.method_25294(bounds.x, bounds.y + 1, bounds.x + bounds.width, bounds.y + bounds.height - 1, bgColor);
        graphics.method_25294(bounds.x + 1, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height, bgColor);

        // Draw the X symbol
        graphics.method_27534(class_310.method_1551().field_1772, class_2561.method_43470("×"), bounds.x + bounds.width / 2 + 1, bounds.y + 1, 0xFFFF5555);
    }

    @Override
    // Keeps keys routed to the chat screen while a composer bar is visible.
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Sends focus back to the chat input and returns false, so the key is not consumed here
        // and other handlers still receive it.
        if (class_310.method_1551().field_1755 instanceof final ChatScreenFocusingAccess focusingAccess) {
            focusingAccess.chatreworked$focusChatInput();
        }
        return false;
    }

    @Override
    // Cancels when the mouse hits the cancel button.
    public boolean method_25402(double x, double y, int button) {
        Rectangle cancelButtonBounds = this.getCancelButtonBounds();
        if (cancelButtonBounds.contains(x, y + 1)) {
            this.onCancel();
            return true;
        }
        return false;
    }
}
