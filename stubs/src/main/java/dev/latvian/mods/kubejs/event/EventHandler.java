// Stand-in for KubeJS's EventHandler (host): one script event; it keeps its listeners by script type and calls them when posted.
package dev.latvian.mods.kubejs.event;

import dev.latvian.mods.kubejs.script.ScriptManager;
import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventHandler {
    private record Listener(ScriptType type, Object extraId, IEventHandler handler) {}

    public final EventGroup group;
    public final String name;
    public final ScriptType scriptType;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private Extra extra;
    private boolean hasResult;

    EventHandler(EventGroup group, String name, ScriptType scriptType) {
        this.group = group;
        this.name = name;
        this.scriptType = scriptType;
    }

    /** Listeners may narrow the event to one extra id, e.g. one research key. */
    public EventHandler extra(Extra extra) {
        this.extra = extra;
        return this;
    }

    /** A listener's non-null result ends the event and is what post returns. */
    public EventHandler hasResult() {
        hasResult = true;
        return this;
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    /** What a script's ThaumcraftEvents.aspects(extraId?, handler) does: a listener for the given script type. */
    public void listenJava(ScriptType type, Object extraId, IEventHandler handler) {
        if (extraId != null && extra == null) throw new IllegalArgumentException("Event handler " + this + " doesn't support extra id " + extraId);
        listeners.add(new Listener(type, extra == null ? null : extra.transform(extraId), Objects.requireNonNull(handler)));
    }

    public EventResult post(EventJS event) {
        return post(scriptType, null, event);
    }

    public EventResult post(ScriptType type, EventJS event) {
        return post(type, null, event);
    }

    /**
     * Calls the type's listeners in the order they were added: those with no extra id and those
     * with this one. A listener that throws is logged to the type's console and the next one
     * runs, as KubeJS does with script errors.
     */
    public EventResult post(ScriptType type, Object extraId, EventJS event) {
        Object id = extra == null ? null : extra.transform(extraId);
        for (Listener listener : listeners) {
            if (listener.type != type || listener.extraId != null && !listener.extraId.equals(id)) continue;
            try {
                Object result = ScriptManager.runScript(listener.handler, () -> listener.handler.onEvent(event));
                if (hasResult && result != null) return EventResult.interrupt(result);
            } catch (RuntimeException e) {
                type.console.error("Error occurred while handling event '" + this + "'", e);
            }
        }
        return EventResult.PASS;
    }

    void clear(ScriptType type) {
        listeners.removeIf(listener -> listener.type == type);
    }

    @Override
    public String toString() {
        return group.name + "." + name;
    }
}
