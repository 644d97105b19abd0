// Stand-in for Minecraft's Level: the moon brightness the host gives it.
package net.minecraft.world.level;

public class Level {
    public float moonBrightness = 1.0f;

    /** getMoonBrightness() */
    public float m_46940_() {
        return moonBrightness;
    }
}
