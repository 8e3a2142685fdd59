package net.landano.chatreworked.client.screen;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_410;

/**
 * Behaves exactly like class_410 but is typed as a ChatFocusedScreen; it adds no members.
 */
public class ChatFocusedConfirmScreen extends class_410 implements ChatFocusedScreen {
    // Creates a focused confirm screen with the supplied callback and labels.
    public ChatFocusedConfirmScreen(BooleanConsumer callback, class_2561 title, class_2561 message) {
        super(callback, title, message);
    }
}
