// Stand-in for Minecraft's MobEffects.
package net.minecraft.world.effect;

public class MobEffects {
    /** NIGHT_VISION */
    public static final MobEffect f_19611_ = new MobEffect();
}
