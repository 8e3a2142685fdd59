/*
 * Generates a getter for class_408's field_2382, a class_342, so code outside the class can read
 * it.
 */
package net.landano.chatreworked.mixin.client;

import net.minecraft.class_342;
import net.minecraft.class_408;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_408.class)
public interface ChatScreenAccessor {
	@Accessor("field_2382")
	class_342 getInput();
}
