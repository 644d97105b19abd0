// Stand-in for blaze3d's RenderSystem: GL state switches and texture binding.
package com.mojang.blaze3d.systems;

import org.lwjgl.opengl.GL33;

public class RenderSystem {
    public static void enableDepthTest() { GL33.glEnable(GL33.GL_DEPTH_TEST); }
    public static void disableDepthTest() { GL33.glDisable(GL33.GL_DEPTH_TEST); }
    public static void enableCull() { GL33.glEnable(GL33.GL_CULL_FACE); }
    public static void disableCull() { GL33.glDisable(GL33.GL_CULL_FACE); }
    public static void enableBlend() { GL33.glEnable(GL33.GL_BLEND); }
    public static void disableBlend() { GL33.glDisable(GL33.GL_BLEND); }

    /** Binds the texture on the given texture unit. */
    public static void setShaderTexture(int unit, int texture) {
        GL33.glActiveTexture(GL33.GL_TEXTURE0 + unit);
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture);
    }
}
