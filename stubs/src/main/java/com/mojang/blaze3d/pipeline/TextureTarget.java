// Stand-in for blaze3d's TextureTarget: makes an RGBA8 texture and its framebuffer.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL33;

public class TextureTarget extends RenderTarget {
    /**
     * useDepth and onMac are ignored here; Minecraft's TextureTarget adds a depth attachment when
     * useDepth is set.
     */
    public TextureTarget(int width, int height, boolean useDepth, boolean onMac) {
        f_83915_ = width;
        f_83916_ = height;
        colorTextureId = GL33.glGenTextures();
        GL33.glBindTexture(GL33.GL_TEXTURE_2D, colorTextureId);
        GL33.glTexImage2D(GL33.GL_TEXTURE_2D, 0, GL33.GL_RGBA8, width, height, 0, GL33.GL_RGBA, GL33.GL_UNSIGNED_BYTE, 0L);
        GL33.glTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MIN_FILTER, GL33.GL_NEAREST);
        GL33.glTexParameteri(GL33.GL_TEXTURE_2D, GL33.GL_TEXTURE_MAG_FILTER, GL33.GL_NEAREST);
        frameBufferId = GL33.glGenFramebuffers();
        GL33.glBindFramebuffer(GL33.GL_FRAMEBUFFER, frameBufferId);
        GL33.glFramebufferTexture2D(GL33.GL_FRAMEBUFFER, GL33.GL_COLOR_ATTACHMENT0, GL33.GL_TEXTURE_2D, colorTextureId, 0);
        m_83970_();
    }
}
