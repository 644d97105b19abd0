/*
 * Removes every entry whose caption is the translatable key "options.gamma" from the array
 * returned by VideoSettingsScreen.options. It uses the same caption test as MixinOptionInstance.
 */
package com.dralarix.mixin;

import java.util.Arrays;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(VideoSettingsScreen.class)
public abstract class MixinVideoSettingsScreen {

    /**
     * cancellable is needed so that setReturnValue can replace the array at TAIL.
     */
    @Inject(method = "options", at = @At("TAIL"), cancellable = true)
    private static void dralarix$removeGammaSlider(CallbackInfoReturnable<OptionInstance<?>[]> cir) {
        OptionInstance<?>[] original = cir.getReturnValue();
        if (original == null) return;

        OptionInstance<?>[] filtered = Arrays.stream(original)
                .filter(opt -> !isGammaOption(opt))
                .toArray(OptionInstance[]::new);

        // The return value is replaced only when something was removed. Otherwise the original
        // array is returned as it was.
        if (filtered.length != original.length) {
            cir.setReturnValue(filtered);
        }
    }

    private static boolean isGammaOption(OptionInstance<?> opt) {
        // Null entries are kept, and the accessor is never called on them.
        if (opt == null) return false;
        Component caption = ((OptionInstanceAccessor) opt).dralarix$getCaption();
        return caption.m_214077_() instanceof TranslatableContents tc
                && "options.gamma".equals(tc.m_237508_());
    }
}
