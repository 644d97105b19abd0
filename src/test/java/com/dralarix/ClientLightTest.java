/*
 * Checks how gamma, moon influence, a player effect and a shader ban bend the client light curve,
 * sampled as LightTexture.notGamma(0.5), and that gamma is removed from the options. Each sample
 * first resets the client through Game.client.
 */
package com.dralarix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dralarix.mixin.OptionInstanceAccessor;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class ClientLightTest {
    private final Level level = new Level();
    private final Player player = new Player();

    /**
     * Puts this test's level and player on the client object so that the moon brightness and
     * effects set below reach the curve.
     */
    ClientLightTest() {
        Minecraft.m_91087_().f_91073_ = level;
        Minecraft.m_91087_().f_91074_ = player;
    }

    private static float curve(double gamma, boolean moon) {
        Game.client(gamma, moon, DralarixConfig.MODE_ALLOW, false);
        return new LightTexture().notGamma(0.5f);
    }

    @Test
    void gammaShapesTheLightCurve() {
        // Gamma 1.5 should give 1 - 0.5^2.5, about 0.823; 1.0 keeps 0.5; 0.5 gives 0.5^1.5, about
        // 0.354.
        assertEquals(1 - Math.pow(0.5, 2.5), curve(1.5, false), 1e-5);
        assertEquals(0.5, curve(1.0, false), 1e-6);
        assertEquals(Math.pow(0.5, 1.5), curve(0.5, false), 1e-5);
        level.moonBrightness = 0.5f;
        // Moon on at brightness 0.5 turns gamma 1.5 into 0.5^1.25, about 0.420; with moon off the
        // brightness is ignored.
        assertEquals(Math.pow(0.5, 1.25), curve(1.5, true), 1e-5);
        assertEquals(1 - Math.pow(0.5, 2.5), curve(1.5, false), 1e-5);
        player.effects.add(MobEffects.f_19611_);
        // With effect f_19611_, gamma 0.5 should give 0.9375, that is 1 - 0.5^4.
        assertEquals(0.9375, curve(0.5, false), 1e-6);
        player.effects.clear();
        // A ban with a shader pack in use punishes, and the curve sinks to 0.5^8, about 0.0039.
        Game.client(1.0, false, DralarixConfig.MODE_BAN, true);
        assertEquals(Math.pow(0.5, 8), new LightTexture().notGamma(0.5f), 1e-7);
    }

    @Test
    void gammaOptionIsLockedOthersAreNot() throws Exception {
        OptionInstance<Double> gamma = new OptionInstance<>("options.gamma", 0.3);
        // The write is dropped: the private value stays 0.3, read by reflection below, yet get
        // answers 1.0; fov is unaffected.
        gamma.set(0.7);
        assertEquals(1.0, gamma.get());
        var value = OptionInstance.class.getDeclaredField("value");
        value.setAccessible(true);
        assertEquals(0.3, value.get(gamma));
        OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
        fov.set(90);
        assertEquals(90, fov.get());
    }

    @Test
    void videoSettingsLackTheGammaSlider() {
        assertEquals(Arrays.asList("options.renderDistance", "options.guiScale"), Arrays.stream(VideoSettingsScreen.options())
                .map(o -> ((TranslatableContents) ((OptionInstanceAccessor) o).dralarix$getCaption().m_214077_()).m_237508_())
                .toList());
    }
}
