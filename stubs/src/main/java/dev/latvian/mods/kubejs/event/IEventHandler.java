// Stand-in for KubeJS's IEventHandler (host): one listener of an event; a non-null result ends the event where it allows results.
package dev.latvian.mods.kubejs.event;

@FunctionalInterface
public interface IEventHandler {
    Object onEvent(EventJS event);
}
