/*
 * After each call to method_1867 on class_342 returns, and only when the client config enables
 * shortcode replacement, this mixin passes the class_342 instance to
 * EmojiShortcodeReplacer.tryReplace. A per-instance flag stops re-entry, so if tryReplace leads
 * back into method_1867 on the same instance, the nested call skips replacement.
 */
package net.landano.chatreworked.mixin.client;

import net.landano.chatreworked.client.chat.emoji.EmojiShortcodeReplacer;
import net.landano.chatreworked.config.ModConfigs;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_342.class)
public abstract class EditBoxMixin {
	/**
	 * This flag is reset in the finally block, so an exception from tryReplace does not leave
	 * replacement switched off for this instance.
	 */
	@Unique
	private boolean chatreworked$replacingEmoji;

	@Inject(method = "method_1867", at = @At("RETURN"))
	private void chatreworked$replaceEmojiShortcode(String insertedText, CallbackInfo ci) {
		if (!ModConfigs.CLIENT.get().emojis.enableEmojiShortcodeReplacement) {
			return;
		}

		if (this.chatreworked$replacingEmoji) {
			return;
		}

		// At runtime the mixin's this is the class_342 instance; the cast goes through Object so
		// that it compiles.
		class_342 editBox = (class_342) (Object) this;
		this.chatreworked$replacingEmoji = true;
		try {
			EmojiShortcodeReplacer.tryReplace(editBox);
		} finally {
			this.chatreworked$replacingEmoji = false;
		}
	}
}
