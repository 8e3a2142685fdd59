/*
 * At the start of method_29638 on class_437, this mixin receives the file paths, hands them to
 * ChatImageDropHandler and cancels the original method. It only does so when the screen is a
 * class_408 and ClientChatComposerState reports no edit in progress; otherwise the original method
 * runs unchanged.
 */
package net.landano.chatreworked.mixin.client;

import java.nio.file.Path;
import java.util.List;

import net.landano.chatreworked.client.chat.ClientChatComposerState;
import net.landano.chatreworked.client.chat.image.ChatImageDropHandler;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public class ScreenMixin {
	@Inject(method = "method_29638", at = @At("HEAD"), cancellable = true)
	private void chatreworked$dropImages(List<Path> paths, CallbackInfo ci) {
		class_437 self = (class_437) (Object) this;
		if (!(self instanceof class_408)) {
			return;
		}

		if (ClientChatComposerState.isEditing()) {
			return;
		}

		ChatImageDropHandler.handle(self, paths);
		// The cancel comes after handle so that the original method does not also process the same
		// paths.
		ci.cancel();
	}
}
