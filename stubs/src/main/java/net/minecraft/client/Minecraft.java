// Stand-in for Minecraft's client: its level, its player and the main render target.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** level: null before a world loads */
    public Level f_91073_;
    /** player: null before joining */
    public Player f_91074_;
    public RenderTarget mainRenderTarget;

    /** getInstance() */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getMainRenderTarget() */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }
}
