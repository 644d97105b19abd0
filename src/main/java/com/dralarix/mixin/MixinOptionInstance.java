/*
 * Pins every OptionInstance whose caption is the translatable key "options.gamma". Its get returns
 * 1.0, and its set is cancelled before the original body runs.
 */
package com.dralarix.mixin;

import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(OptionInstance.class)
public abstract class MixinOptionInstance<T> {

    @Inject(method = "get", at = @At("HEAD"), cancellable = true)
    private void dralarix$lockGamma(CallbackInfoReturnable<T> cir) {
        // Injection at HEAD with a return value set skips the original get, so the stored value is
        // never returned.
        if (dralarix$isGamma()) {
            // Use unchecked cast — generic type is erased at runtime
            @SuppressWarnings("unchecked")
            T locked = (T) Double.valueOf(1.0);
            cir.setReturnValue(locked);
        }
    }

    @Inject(method = "set", at = @At("HEAD"), cancellable = true)
    private void dralarix$blockGammaSet(T newValue, CallbackInfo ci) {
        if (dralarix$isGamma()) {
            // Cancelling at HEAD drops newValue, so the stored value stays as it was.
            ci.cancel();
        }
    }

    /**
     * Matches only when the caption contents are TranslatableContents with key "options.gamma".
     * Any other contents type never matches.
     */
    private boolean dralarix$isGamma() {
        Component caption = ((OptionInstanceAccessor) this).dralarix$getCaption();
        return caption.m_214077_() instanceof TranslatableContents tc
                && "options.gamma".equals(tc.m_237508_());
    }
}
