// Stand-in for Forge's IEventBus.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type that it takes. */
    <T> void addListener(Consumer<T> listener);

    /** Adds the object's public @SubscribeEvent methods, each for the event type that it takes. */
    void register(Object target);

    /** Hands the event to each listener of its type. */
    void post(Object event);
}
