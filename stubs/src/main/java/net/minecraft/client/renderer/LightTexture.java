// Stand-in for Minecraft's LightTexture: the lightmap curve hook.
package net.minecraft.client.renderer;

public class LightTexture {
    public float notGamma(float value) {
        return value;
    }
}
