// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> listener);

    /** An instance's @SubscribeEvent methods, or a Class's static ones. */
    void register(Object target);

    void post(Event event);
}
