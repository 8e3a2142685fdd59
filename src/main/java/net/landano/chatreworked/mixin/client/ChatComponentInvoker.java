/*
 * Generates a public caller for class_338's method_1819 boolean check; calls through it also pass
 * through the HEAD injection on method_1819 in ChatComponentMixin.
 */
package net.landano.chatreworked.mixin.client;

import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_338.class)
public interface ChatComponentInvoker {
	@Invoker("method_1819")
	boolean chatreworked$getChatFocused();
}
