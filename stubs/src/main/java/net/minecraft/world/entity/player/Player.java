// Stand-in for Minecraft's Player: the effects it has.
package net.minecraft.world.entity.player;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;

public class Player {
    public final Set<MobEffect> effects = new HashSet<>();

    /** hasEffect(effect) */
    public boolean m_21023_(MobEffect effect) {
        return effects.contains(effect);
    }
}
