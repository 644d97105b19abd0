/*
 * Exposes OptionInstance's caption field so other mixins can identify the gamma option from its
 * caption.
 */
package com.dralarix.mixin;

import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(OptionInstance.class)
public interface OptionInstanceAccessor {
    @Accessor("caption")
    Component dralarix$getCaption();
}
