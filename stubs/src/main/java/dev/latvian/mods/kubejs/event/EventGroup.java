// Stand-in for KubeJS's EventGroup (host): a named set of event handlers that scripts see as one global (ThaumcraftEvents.aspects(...)).
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class EventGroup {
    private static final Map<String, EventGroup> GROUPS = Collections.synchronizedMap(new LinkedHashMap<>());

    public final String name;
    private final Map<String, EventHandler> handlers = new LinkedHashMap<>();

    private EventGroup(String name) {
        this.name = name;
    }

    public static EventGroup of(String name) {
        return new EventGroup(name);
    }

    /** The registered groups by name, as scripts see them. */
    public static Map<String, EventGroup> getGroups() {
        synchronized (GROUPS) {
            return Map.copyOf(GROUPS);
        }
    }

    /** Makes the group and its handlers visible to scripts. */
    public void register() {
        GROUPS.put(name, this);
    }

    public Map<String, EventHandler> getHandlers() {
        return Collections.unmodifiableMap(handlers);
    }

    public EventHandler startup(String name, Supplier<Class<? extends EventJS>> eventType) {
        return add(name, ScriptType.STARTUP, eventType);
    }

    public EventHandler server(String name, Supplier<Class<? extends EventJS>> eventType) {
        return add(name, ScriptType.SERVER, eventType);
    }

    private EventHandler add(String name, ScriptType type, Supplier<Class<? extends EventJS>> eventType) {
        if (handlers.containsKey(name)) throw new IllegalArgumentException("Event handler " + this.name + "." + name + " already exists");
        EventHandler handler = new EventHandler(this, name, type);
        handlers.put(name, handler);
        return handler;
    }

    /** Drops every listener of the given script type, as a script reload does. */
    public void clear(ScriptType type) {
        handlers.values().forEach(handler -> handler.clear(type));
    }
}
