// Stand-in for Minecraft's VideoSettingsScreen: the options it builds sliders for.
package net.minecraft.client.gui.screens;

import net.minecraft.client.OptionInstance;

public class VideoSettingsScreen extends Screen {
    public static OptionInstance<?>[] options() {
        return new OptionInstance<?>[] {
                new OptionInstance<>("options.renderDistance", 12),
                new OptionInstance<>("options.gamma", 0.5),
                new OptionInstance<>("options.guiScale", 0)
        };
    }
}
