// Stand-in for Minecraft's OptionInstance: a captioned option value.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public class OptionInstance<T> {
    private final Component caption;
    private T value;

    public OptionInstance(String captionKey, T value) {
        this.caption = Component.m_237115_(captionKey);
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        // Stores any value unchecked, unlike Minecraft's validating set.
        this.value = value;
    }
}
