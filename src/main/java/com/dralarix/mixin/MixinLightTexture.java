package com.dralarix.mixin;

import com.dralarix.DralarixConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LightTexture.class)
public abstract class MixinLightTexture {

    // Replaces notGamma with a curve driven by the configured gamma.
    // Night vision uses the fixed brightening curve 1 - (1-v)^4.
    @Inject(method = "notGamma", at = @At("HEAD"), cancellable = true)
    private void dralarix$brightness(float value, CallbackInfoReturnable<Float> cir) {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;

        // Night vision overrides the configured gamma
        if (player != null && player.m_21023_(MobEffects.f_19611_)) {
            // Example: value 0.5 gives 1 - 0.5^4 = 0.9375.
            cir.setReturnValue(1.0f - (float) Math.pow(1.0f - value, 4.0));
            return;
        }

        // Gamma is clamped to [-6, 2]. On the darken branch, g = -6 gives exponent 8.
        float g = (float) Math.max(-6.0, Math.min(2.0, DralarixConfig.currentGamma()));
        float result;

        if (g > 1.0f) {
            // Brighten: 1 - (1-v)^n lifts dim values toward 1.0.
            // g=1.5 → n=2.5 | g=2.0 → n=4
            float n = 1.0f + (g - 1.0f) * 3.0f;
            // Example: g = 1.5 and value 0.5 give 1 - 0.5^2.5 ≈ 0.823.
            result = 1.0f - (float) Math.pow(1.0f - value, n);
        } else if (g < 1.0f) {
            // Darken: g=0.5 → gamma exp 1.5 | g=0.0 → gamma exp 2.0
            // pow(value, n) keeps black black, darkens dim pixels proportionally.
            result = (float) Math.pow(value, 1.0f + (1.0f - g));
        } else {
            // g exactly 1.0 leaves the value unchanged.
            result = value;
        }

        cir.setReturnValue(result);
    }
}
