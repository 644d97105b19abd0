// Stand-in for blaze3d's GlStateManager.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL33;

/**
 * Calls go straight to GL, without the bind caching of Minecraft's GlStateManager.
 */
public class GlStateManager {
    public static void _glBindVertexArray(int array) { GL33.glBindVertexArray(array); }
    public static void _glBindBuffer(int target, int buffer) { GL33.glBindBuffer(target, buffer); }
    public static void _activeTexture(int texture) { GL33.glActiveTexture(texture); }
    public static void _bindTexture(int texture) { GL33.glBindTexture(GL33.GL_TEXTURE_2D, texture); }
}
