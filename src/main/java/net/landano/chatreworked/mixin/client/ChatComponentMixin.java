/*
 * Redirects class_338's drawing, scrolling, click handling and style lookup to a PixelChatRenderer
 * owned by each instance. It also mirrors added system messages and clears into
 * ClientUnifiedChatStore. The renderer is created at the end of the constructor, so every injected
 * handler relies on construction having finished. Resets of scroll position follow clearing,
 * rescaling and a further method_1820 hook.
 */
package net.landano.chatreworked.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.landano.chatreworked.client.access.ChatComponentRendererAccess;
import net.landano.chatreworked.client.chat.ClientUnifiedChatStore;
import net.landano.chatreworked.client.render.PixelChatRenderer;
import net.landano.chatreworked.client.screen.ChatFocusedScreen;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_338.class)
public abstract class ChatComponentMixin implements ChatComponentRendererAccess {
	/**
	 * One renderer per instance, built from this object; it stays null until the constructor tail
	 * injection runs.
	 */
	@Unique private PixelChatRenderer chatreworked$renderer;
	@Shadow @Final private class_310 field_2062;

	@Override
	public PixelChatRenderer chatreworked$getRenderer() {
		return chatreworked$renderer;
	}

	@Inject(method = "<init>", at = @At("TAIL"))
	private void chatreworked$init(class_310 minecraft, CallbackInfo ci) {
		this.chatreworked$renderer = new PixelChatRenderer((class_338)(Object)this);
	}

	// Replaces the vanilla chat rendering with the custom renderer.
	@Inject(method = "method_1805", at = @At("HEAD"), cancellable = true)
	private void chatreworked$render(class_332 graphics, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
		// Vanilla rendering is cancelled afterwards, so this call is the only chat drawing.
		// method_51452 is called and the shader color is reset to opaque white so that later draws
		// do not inherit a tint left by the renderer.
		chatreworked$renderer.render(graphics, currentTick, mouseX, mouseY);
		graphics.method_51452();
		RenderSystem.setShaderColor(1, 1, 1, 1);
		ci.cancel();
	}

	@Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("TAIL"))
	private void chatreworked$addSystemMessage(class_2561 component, @Nullable class_7469 messageSignature, @Nullable class_7591 guiMessageTag, CallbackInfo ci) {
		// Runs after vanilla has added the message, passing the tag, which may be null, and the
		// value of method_1738 on field_2062.field_1705.
		ClientUnifiedChatStore.addSystemMessage(component, guiMessageTag, field_2062.field_1705.method_1738());
	}

	@Inject(method = "method_1808", at = @At("TAIL"))
	private void chatreworked$clearMessages(boolean clearHistory, CallbackInfo ci) {
		// The store is cleared whatever clearHistory is, and the scroll offset is reset so it
		// cannot point past the now-empty list.
		ClientUnifiedChatStore.clear();
		chatreworked$renderer.resetScroll();
	}

	@Inject(method = "method_1820", at = @At("HEAD"))
	private void chatreworked$resetScroll(CallbackInfo ci) {
		chatreworked$renderer.resetScroll();
	}

	@Inject(method = "method_1817", at = @At("TAIL"))
	private void chatreworked$rescaleChat(CallbackInfo ci) {
		chatreworked$renderer.resetScroll();
	}

	@Inject(method = "method_1802", at = @At("HEAD"), cancellable = true)
	private void chatreworked$scrollChat(int lines, CallbackInfo ci) {
		// The renderer owns the scroll offset, so vanilla scrolling is cancelled every time.
		chatreworked$renderer.scrollLines(lines);
		ci.cancel();
	}

	@Inject(method = "method_27146", at = @At("HEAD"), cancellable = true)
	private void chatreworked$handleCustomClick(double mouseX, double mouseY, CallbackInfoReturnable<Boolean> cir) {
		// Vanilla click handling still runs when the renderer does not consume the click.
		if (chatreworked$renderer.clickCurrentMouse()) {
			cir.setReturnValue(true);
		}
	}

	@Inject(method = "method_1816", at = @At("HEAD"), cancellable = true)
	private void chatreworked$getClickedComponentStyleAt(double mouseX, double mouseY, CallbackInfoReturnable<class_2583> cir) {
		class_2583 style = chatreworked$renderer.styleAt(mouseX, mouseY);
		// Always overrides vanilla, even when the renderer finds no style and returns null.
		cir.setReturnValue(style);
	}

	@Inject(method = "method_1819", at = @At("HEAD"), cancellable = true)
	private void chatreworked$setChatFocused(CallbackInfoReturnable<Boolean> cir) {
		// Reports the chat as focused while a ChatFocusedScreen is open; for any other screen,
		// vanilla decides.
		if (field_2062.field_1755 instanceof ChatFocusedScreen) {
			cir.setReturnValue(true);
		}
	}
}
