// Stand-in for blaze3d's RenderTarget: a framebuffer with a colour texture, through real GL.
package com.mojang.blaze3d.pipeline;

import org.lwjgl.opengl.GL33;

public class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;
    protected int frameBufferId;
    protected int colorTextureId;

    /** bindWrite(setViewport) */
    public void m_83947_(boolean setViewport) {
        GL33.glBindFramebuffer(GL33.GL_FRAMEBUFFER, frameBufferId);
        if (setViewport) GL33.glViewport(0, 0, f_83915_, f_83916_);
    }

    /** getColorTextureId() */
    public int m_83975_() {
        return colorTextureId;
    }

    /** unbindWrite() */
    public void m_83970_() {
        GL33.glBindFramebuffer(GL33.GL_FRAMEBUFFER, 0);
    }

    /** destroyBuffers() */
    public void m_83930_() {
        GL33.glDeleteFramebuffers(frameBufferId);
        GL33.glDeleteTextures(colorTextureId);
    }
}
