/*
 * Draws a bar above the chat input while a message is being edited or replied to, showing either
 * an editing notice or the name of the player being replied to, then lets the base class draw the
 * cancel button on top. Rendering and click handling both read the static ClientChatComposerState
 * on every call, so the bar draws nothing and ignores clicks while neither mode is active.
 * Cancelling clears both the reply and the edit state at once.
 */
package net.landano.chatreworked.client.screen;

import java.util.Optional;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.chat.PlayerChatEntry;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_6382;

// Reply and edit composer bar.
public class ChatComposerBarOverlayWidget extends AbstractChatComposerCancelableWidget {
    // Creates the composer bar at the supplied bounds.
    public ChatComposerBarOverlayWidget(int x, int y, int width, int height) {
        super(x, y, width, height, class_2561.method_43471("gui.chatreworked.chat_composer_bar_overlay"));
    }

    @Override
    // Renders the active reply or edit summary.
    protected void method_48579(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Returning here also skips the cancel button, so the bar draws nothing at all when idle.
        if (!ClientChatComposerState.isEditing() && !ClientChatComposerState.isReplying()) {
            return;
        }
        // The two fills make a translucent box whose top corners are clipped by one pixel, the
        // same rounded shape as the cancel button.
        guiGraphics.method_25294(this.method_46426() + 1, this.method_46427(), this.method_46426() + this.method_25368() - 1, this.method_46427() + 1, 0xB0000000);
        guiGraphics.method_25294(this.method_46426(), this.method_46427() + 1, this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), 0xB0000000);

        final boolean editing = ClientChatComposerState.isEditing();
        class_2561 replyingToUser = null;

        // Editing is false here, so the early return means replying is active; get() assumes
        // replyingTo() then holds a target.
        if (!editing) {
            final Optional<PlayerChatEntry> optionalEntry = ClientUnifiedChatStore.findPlayerEntry(ClientChatComposerState.replyingTo().get());
            // If the replied-to entry is no longer in the store, the translated unknown label is
            // shown instead of a username.
            replyingToUser = optionalEntry.map(playerChatEntry -> class_2561.method_43470(playerChatEntry.message().ownerUsername()))
                    .orElseGet(() -> class_2561.method_43471("gui.chatreworked.unknown"));
        }

        // Yellow marks editing and gray marks replying.
        final int color = editing ? 0xFFFFFF55 : 0xFFAAAAAA;
        final class_327 font = class_310.method_1551().field_1772;
        guiGraphics.method_27535(font, editing ?
                        class_2561.method_43471("gui.chatreworked.editing_message") :
                        class_2561.method_43469("gui.chatreworked.replying_to", replyingToUser),
                this.method_46426() + 3, this.method_46427() + 2, color
        );

        // Called last so the cancel button is drawn over the background and text.
        super.method_48579(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    // Claims clicks only while editing or replying.
    public boolean method_25402(double x, double y, int button) {
        // Without this guard the hidden bar's cancel area would still catch clicks.
        if (!ClientChatComposerState.isEditing() && !ClientChatComposerState.isReplying()) {
            return false;
        }
        return super.method_25402(x, y, button);
    }

    @Override
    // Clears both reply and edit target state.
    public void onCancel() {
        // Both states are cleared whichever mode is active, so one cancel always ends the bar.
        ClientChatComposerState.cancelReply();
        ClientChatComposerState.cancelEdit();
    }

    @Override
    // Adds the composer bar to narration output.
    protected void method_47399(class_6382 narrationElementOutput) {
        this.method_37021(narrationElementOutput);
    }
}
