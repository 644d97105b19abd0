/*
 * Renders a real frame through GameRenderer.renderLevel in a hidden OpenGL 3.3 core window and
 * checks the mod's pass on a 2x1 target holding a dark grey pixel (51) and a bright one (230).
 * Each render resets the client settings, uploads the two pixels, renders into the target and
 * reads them back. Each channel is then compared within one step.
 */
package com.dralarix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.lwjgl.glfw.GLFW.*;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.nio.ByteBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL33;

class DarkeningPassTest {
    /** A dark grey pixel, darkened by the pass, and a bright one, kept. */
    private static final int[] FRAME = {51, 51, 51, 230, 230, 230};
    private static long window;
    private static TextureTarget main;
    /**
     * JUnit makes a fresh instance for each test, so the effect added in the last test does not
     * reach the others.
     */
    private final Player player = new Player();

    @BeforeAll
    static void context() {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!glfwInit()) throw new IllegalStateException("glfwInit failed");
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        window = glfwCreateWindow(16, 16, "dralarix", 0, 0);
        glfwMakeContextCurrent(window);
        // LWJGL needs a current context before createCapabilities, and the target below needs both
        // to create its GL objects.
        GL.createCapabilities();
        main = new TextureTarget(2, 1, false, false);
    }

    @AfterAll
    static void close() {
        // Frees the target's GL objects while the context still exists.
        main.m_83930_();
        glfwDestroyWindow(window);
        glfwTerminate();
    }

    /** Fills the main target, renders a frame with these settings and reads it back. */
    private int[] render(double gamma, int mode, boolean shaders) {
        Game.client(gamma, false, mode, shaders);
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91073_ = new Level();
        mc.f_91074_ = player;
        mc.mainRenderTarget = main;
        // Eight bytes: two RGBA pixels, each with alpha 255.
        ByteBuffer pixels = BufferUtils.createByteBuffer(8);
        for (int i = 0; i < 2; i++) pixels.put((byte) FRAME[3 * i]).put((byte) FRAME[3 * i + 1]).put((byte) FRAME[3 * i + 2]).put((byte) 255);
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, main.m_83975_());
        // flip sets the limit to the eight bytes just written, ready for upload.
        GL33.glTexSubImage2D(GL33.GL_TEXTURE_2D, 0, 0, 0, 2, 1, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, pixels.flip());
        main.m_83947_(true);
        new GameRenderer().renderLevel(0f, 0L, new PoseStack());
        // Rebinds the target without touching the viewport, so glReadPixels reads from it whatever
        // renderLevel left bound.
        main.m_83947_(false);
        // clear rewinds the buffer so the readback fills it from byte 0.
        GL33.glReadPixels(0, 0, 2, 1, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, pixels.clear());
        main.m_83970_();
        int[] rgb = new int[6];
        // Skips alpha: channel i sits at byte i/3*4 + i%3, so i = 4, the second pixel's green, is
        // byte 5.
        for (int i = 0; i < 6; i++) rgb[i] = pixels.get(i / 3 * 4 + i % 3) & 0xff;
        return rgb;
    }

    private static void assertPixels(int[] expected, int[] actual) {
        for (int i = 0; i < 6; i++) assertEquals(expected[i], actual[i], 1, "channel " + i);
    }

    @Test
    void darkPixelsAreDarkenedBrightOnesKept() {
        // 51 * 0.65 = 33.15, which rounds to 33.
        int dark = (int) Math.round(51 * 0.65);
        assertPixels(new int[] {dark, dark, dark, 230, 230, 230}, render(1.0, DralarixConfig.MODE_ALLOW, true));
    }

    @Test
    void punishedFrameTurnsBlack() {
        assertArrayEquals(new int[6], render(1.0, DralarixConfig.MODE_BAN, true));
    }

    @Test
    void frameIsKeptWithoutStrengthShadersOrDarkness() {
        // Gamma 1.5, no shader pack in use, or the f_19611_ effect even under a ban all leave the
        // frame untouched.
        assertPixels(FRAME, render(1.5, DralarixConfig.MODE_ALLOW, true));
        assertPixels(FRAME, render(1.0, DralarixConfig.MODE_ALLOW, false));
        player.effects.add(MobEffects.f_19611_);
        assertPixels(FRAME, render(1.0, DralarixConfig.MODE_BAN, true));
    }
}
