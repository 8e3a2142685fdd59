// Stand-in for Minecraft 1.21.1 InGameHud (intermediary class_329): the tick counter, the chat and the action bar.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

public class class_329 {
    private final class_310 client;
    private final class_338 chatHud;
    private int ticks;
    @Nullable
    private class_2561 overlayMessage;
    private int overlayRemaining;

    public class_329(class_310 client) {
        this.client = client;
        this.chatHud = new class_338(client);
    }

    public class_338 method_1743() {
        return chatHud;
    }

    public int method_1738() {
        return ticks;
    }

    // setOverlayMessage: the action bar text, shown for 60 ticks.
    public void method_1758(class_2561 message) {
        overlayMessage = message;
        overlayRemaining = 60;
        class_310.log.accept("action bar " + message.getString());
    }

    public void tick() {
        ticks++;
        if (overlayRemaining > 0) {
            overlayRemaining--;
        }
    }

    // Draws the HUD's chat and action bar, unless the HUD is hidden.
    public void render(class_332 context, int mouseX, int mouseY) {
        if (client.field_1690.field_1842) {
            return;
        }
        chatHud.method_1805(context, ticks, mouseX, mouseY, client.field_1755 instanceof class_408);
        if (overlayRemaining > 0 && overlayMessage != null) {
            context.method_27534(client.field_1772, overlayMessage, context.method_51421() / 2, context.method_51443() - 68, 0xFFFFFF);
        }
    }
}
