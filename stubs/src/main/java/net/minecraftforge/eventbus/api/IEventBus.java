// Stand-in for Forge's IEventBus (host): only the members this mod and the host call.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    <T extends Event> void addListener(Consumer<T> consumer);
    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);
    void register(Object target);
    /** Drops every listener that register added for this object or class. */
    void unregister(Object target);
    /** Returns whether the event ended canceled. */
    boolean post(Event event);
}
