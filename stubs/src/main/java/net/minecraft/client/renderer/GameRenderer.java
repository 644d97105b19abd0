// Stand-in for Minecraft's GameRenderer: the world render hook.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

public class GameRenderer {
    public void renderLevel(float partialTicks, long nanoTime, PoseStack poseStack) {
    }
}
