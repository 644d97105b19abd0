/*
 * After the level renders, and only while DralarixConfig reports shaders active, a fullscreen GLSL
 * pass darkens the frame by an amount derived from the current gamma, or turns it black when
 * isShadowPunished is set. The pass goes through a temp target: main is darkened into temp, then
 * temp is copied back with strength zero. The program and its quad VAO are built once on first use
 * and kept in static fields. The temp target is rebuilt whenever the main target's size changes. A
 * failed build logs, returns -1 and leaves the field unset, so each later frame skips the pass and
 * tries the build again.
 */
package com.dralarix.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.dralarix.DralarixConfig;

import java.nio.FloatBuffer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.effect.MobEffects;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL33;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameRenderer.class, priority = 500)
public abstract class MixinGameRendererDarkness {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Both handles use -1 to mean not built yet, and they are built together in
     * dralarix$getProgram.
     */
    private static int dralarix$program = -1;
    private static int dralarix$vao = -1;

    // Temp render target used for the darkening pass
    private static RenderTarget dralarix$tempTarget = null;

    /**
     * Injected at the end of renderLevel, so the finished frame in the main target is already
     * complete when it is sampled.
     */
    @Inject(method = "renderLevel", at = @At("TAIL"))
    private void dralarix$darkenShadedFrame(float partialTicks, long nanoTime, PoseStack poseStack, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        // Either null ends the hook, so nothing is drawn.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        // While f_91074_ has the MobEffects.f_19611_ effect, the frame is left untouched.
        if (mc.f_91074_.m_21023_(MobEffects.f_19611_)) return;
        if (!DralarixConfig.shadersActive()) return;

        double gamma = DralarixConfig.currentGamma();
        boolean punished = DralarixConfig.isShadowPunished();
        // Clamped to 0..1: gamma 1.5 or higher gives 0, gamma 1.0 gives 0.5, and gamma 0.5 or
        // lower gives 1. With gamma 0.8 the darkness is 0.7, so a pixel with luma 0.2 gets mask 1
        // and factor 1 - 0.7*0.7 = 0.51.
        float darkness = (float) Math.max(0.0, Math.min(1.0, 1.5 - gamma));

        // A punished frame is still drawn at zero darkness, because the shader blacks it out
        // regardless of strength.
        if (!punished && darkness <= 0.001f) return;

        dralarix$applyGamma(mc, darkness, punished);
    }

    // Pass 1: darken main into temp (reading and writing separate targets avoids a feedback loop)
    // Pass 2: copy temp back to main unchanged
    private static void dralarix$applyGamma(Minecraft mc, float strength, boolean punished) {
        RenderTarget main = mc.m_91385_();
        // The temp target is sized from main's f_83915_ and f_83916_ fields, so the two targets
        // match texel for texel.
        RenderTarget tmp = dralarix$getTempTarget(main.f_83915_, main.f_83916_);

        int program = dralarix$getProgram();
        // When the program cannot be built, both passes are skipped and the frame stays as
        // rendered.
        if (program == -1) return;

        // Bind temp for writing without changing the viewport
        tmp.m_83947_(false);

        // Pass 1: darken main → temp
        dralarix$drawFullscreen(program, main.m_83975_(), strength, punished);

        // Pass 2: copy temp → main
        main.m_83947_(false);
        // With strength 0 and punished false, the shader returns the sampled colour unchanged, so
        // this pass is a plain copy.
        dralarix$drawFullscreen(program, tmp.m_83975_(), 0f, false);

        // Unbind main after writing
        main.m_83970_();
    }

    /**
     * The old target is released with m_83930_ before it is replaced, so a resize leaves only one
     * live temp target.
     */
    private static RenderTarget dralarix$getTempTarget(int width, int height) {
        if (dralarix$tempTarget == null || dralarix$tempTarget.f_83915_ != width || dralarix$tempTarget.f_83916_ != height) {
            if (dralarix$tempTarget != null) dralarix$tempTarget.m_83930_();
            dralarix$tempTarget = new TextureTarget(width, height, false, false);
        }
        return dralarix$tempTarget;
    }

    private static int dralarix$getProgram() {
        if (dralarix$program != -1) return dralarix$program;

        String vs = "#version 150\n"
            + "in vec2 Position;\n"
            + "in vec2 UV0;\n"
            + "out vec2 texCoord;\n"
            + "void main() { texCoord = UV0; gl_Position = vec4(Position, 0.0, 1.0); }\n";

        // strength: 0=full brightness (no-op), 1=max darkening (gamma 0.5)
        // punished → output is black
        // mask=0 (bright pixels) → factor=1 → unchanged
        // mask=1 (dark pixels) → darkened by up to 70% of strength
        String fs = "#version 150\n"
            + "uniform sampler2D screenTex;\n"
            + "uniform float strength;\n"
            + "uniform float punished;\n"
            + "in vec2 texCoord;\n"
            + "out vec4 fragColor;\n"
            + "void main() {\n"
            + "  vec3 c = texture(screenTex, texCoord).rgb;\n"
            + "  if (punished > 0.5) { fragColor = vec4(0.0, 0.0, 0.0, 1.0); return; }\n"
            + "  if (strength <= 0.001) { fragColor = vec4(c, 1.0); return; }\n"
            + "  float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
            + "  float mask = 1.0 - smoothstep(0.4, 0.85, luma);\n"
            + "  float factor = 1.0 - strength * 0.7 * mask;\n"
            + "  fragColor = vec4(c * factor, 1.0);\n"
            + "}\n";

        // Each failure path deletes every shader or program object created so far before returning
        // -1.
        int v = GL33.glCreateShader(GL33.GL_VERTEX_SHADER);
        GL33.glShaderSource(v, vs);
        GL33.glCompileShader(v);
        if (GL33.glGetShaderi(v, GL33.GL_COMPILE_STATUS) == GL33.GL_FALSE) {
            LOGGER.error("DralaRix vertex shader compile error: {}", GL33.glGetShaderInfoLog(v));
            GL33.glDeleteShader(v);
            return -1;
        }

        int f = GL33.glCreateShader(GL33.GL_FRAGMENT_SHADER);
        GL33.glShaderSource(f, fs);
        GL33.glCompileShader(f);
        if (GL33.glGetShaderi(f, GL33.GL_COMPILE_STATUS) == GL33.GL_FALSE) {
            LOGGER.error("DralaRix fragment shader compile error: {}", GL33.glGetShaderInfoLog(f));
            // The vertex shader compiled successfully, but it is deleted as well, because no
            // program will use it.
            GL33.glDeleteShader(v);
            GL33.glDeleteShader(f);
            return -1;
        }

        int p = GL33.glCreateProgram();
        GL33.glAttachShader(p, v);
        GL33.glAttachShader(p, f);
        // Pin attribute locations to match the VAO layout set up in setupQuad
        GL33.glBindAttribLocation(p, 0, "Position");
        GL33.glBindAttribLocation(p, 1, "UV0");
        // Attribute locations must be bound before linking, or they have no effect on this
        // program.
        GL33.glLinkProgram(p);
        if (GL33.glGetProgrami(p, GL33.GL_LINK_STATUS) == GL33.GL_FALSE) {
            LOGGER.error("DralaRix shader link error: {}", GL33.glGetProgramInfoLog(p));
            GL33.glDeleteProgram(p);
            GL33.glDeleteShader(v);
            GL33.glDeleteShader(f);
            return -1;
        }
        // After a successful link the program keeps its compiled code, so the shader objects are
        // no longer needed.
        GL33.glDeleteShader(v);
        GL33.glDeleteShader(f);

        dralarix$program = p;
        // The VAO is built only after a program links, so whenever the program field is set, the
        // VAO field is set too.
        dralarix$setupQuad();
        return p;
    }

    /**
     * Six vertices form two triangles covering clip space from -1 to 1. Each vertex has four
     * floats, so the stride is 16 bytes and the UV pair starts 8 bytes in.
     */
    private static void dralarix$setupQuad() {
        // Fullscreen quad: [x, y, u, v] per vertex, uv.y=1 at screen-top so no framebuffer y-flip needed
        float[] verts = {
            -1f, -1f,  0f, 0f,
             1f, -1f,  1f, 0f,
             1f,  1f,  1f, 1f,
            -1f, -1f,  0f, 0f,
             1f,  1f,  1f, 1f,
            -1f,  1f,  0f, 1f,
        };
        FloatBuffer buf = BufferUtils.createFloatBuffer(verts.length);
        // flip sets the limit to the 24 floats written, which is the amount glBufferData uploads.
        buf.put(verts).flip();

        int vao = GL33.glGenVertexArrays();
        // The vbo handle is not stored; the attribute pointers set below record it in the VAO.
        int vbo = GL33.glGenBuffers();

        GlStateManager._glBindVertexArray(vao);
        GlStateManager._glBindBuffer(GL33.GL_ARRAY_BUFFER, vbo);
        GL33.glBufferData(GL33.GL_ARRAY_BUFFER, buf, GL33.GL_STATIC_DRAW);
        GL33.glEnableVertexAttribArray(0);
        GL33.glVertexAttribPointer(0, 2, GL33.GL_FLOAT, false, 4 * Float.BYTES, 0L);
        GL33.glEnableVertexAttribArray(1);
        GL33.glVertexAttribPointer(1, 2, GL33.GL_FLOAT, false, 4 * Float.BYTES, 2L * Float.BYTES);
        GlStateManager._glBindBuffer(GL33.GL_ARRAY_BUFFER, 0);
        // Unbinding the VAO here stops later vertex setup elsewhere from changing its attribute
        // state.
        GlStateManager._glBindVertexArray(0);

        dralarix$vao = vao;
    }

    private static void dralarix$drawFullscreen(int program, int texture, float strength, boolean punished) {
        // With depth test, culling and blending off, the quad overwrites every pixel of the bound
        // target. All three are switched back on after the draw.
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderTexture(0, texture);
        // setShaderTexture only records the texture for the game's own shaders, so it is bound here.
        GlStateManager._activeTexture(GL33.GL_TEXTURE0);
        GlStateManager._bindTexture(texture);

        GL33.glUseProgram(program);
        // The sampler reads texture unit 0, the unit bound above.
        GL33.glUniform1i(GL33.glGetUniformLocation(program, "screenTex"), 0);
        GL33.glUniform1f(GL33.glGetUniformLocation(program, "strength"), strength);
        GL33.glUniform1f(GL33.glGetUniformLocation(program, "punished"), punished ? 1f : 0f);

        GlStateManager._glBindVertexArray(dralarix$vao);
        // Six vertices drawn as GL_TRIANGLES give the two triangles of the fullscreen quad.
        GL33.glDrawArrays(GL33.GL_TRIANGLES, 0, 6);
        GlStateManager._glBindVertexArray(0);
        GL33.glUseProgram(0);

        RenderSystem.enableBlend();
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
    }
}
