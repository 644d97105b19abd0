// Stand-in for Minecraft's Component: translatable text, shown through the lang file the host read.
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

import standin.Host;

public class Component {
    private final TranslatableContents contents;

    private Component(TranslatableContents contents) {
        this.contents = contents;
    }

    /** translatable(key) */
    public static Component m_237115_(String key) {
        return new Component(new TranslatableContents(key));
    }

    /** translatable(key, args) */
    public static Component m_237110_(String key, Object... args) {
        return new Component(new TranslatableContents(key, args));
    }

    /** getContents() */
    public ComponentContents m_214077_() {
        return contents;
    }

    /** The English text: the lang entry (or the key) with %s filled by the args. */
    public String getString() {
        return String.format(Host.LANG.getOrDefault(contents.m_237508_(), contents.m_237508_()), contents.args);
    }
}
