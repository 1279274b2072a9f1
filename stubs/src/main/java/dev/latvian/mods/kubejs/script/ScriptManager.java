// Stand-in for KubeJS's ScriptManager (host): loads one type's scripts; a script here is Java code standing in for a script file.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.KubeJS;
import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.rhino.Context;
import dev.latvian.mods.rhino.util.wrap.TypeWrappers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class ScriptManager {
    private static final ThreadLocal<Context> CURRENT = new ThreadLocal<>();

    public final ScriptType scriptType;
    /**
     * Host side: the scripts of this type, run in order at each load as KubeJS runs the files in
     * kubejs/startup_scripts or kubejs/server_scripts. A script registers its event listeners
     * (EventHandler.listenJava) and may read the bindings.
     */
    public final List<Runnable> scripts = new CopyOnWriteArrayList<>();
    /** What the plugins bound for this load (the globals a script sees). */
    public final Map<String, Object> bindings = new ConcurrentHashMap<>();

    ScriptManager(ScriptType scriptType) {
        this.scriptType = scriptType;
    }

    /** The context of the script code running on this thread, or null outside script code. */
    public static Context getCurrentContext() {
        return CURRENT.get();
    }

    /** Host side: runs script code (a script, or a listener it registered) with its context current. */
    public static <T> T runScript(Object script, Supplier<T> body) {
        Context outer = CURRENT.get();
        CURRENT.set(new Context(script));
        try {
            return body.get();
        } finally {
            if (outer == null) CURRENT.remove();
            else CURRENT.set(outer);
        }
    }

    /**
     * Host side, a (re)load: every listener the previous load's scripts and plugins registered for
     * this type is dropped, the plugins register type wrappers and bindings again, then the
     * scripts run. A failing script is logged to the console and the next one still runs.
     */
    public void reload() {
        EventGroup.getGroups().values().forEach(group -> group.clear(scriptType));
        bindings.clear();
        TypeWrappers wrappers = new TypeWrappers();
        KubeJS.plugins().forEach(plugin -> plugin.registerTypeWrappers(scriptType, wrappers));
        BindingsEvent event = new BindingsEvent(this);
        KubeJS.plugins().forEach(plugin -> plugin.registerBindings(event));
        // KubeJS reads the script files from disk again at each load, but here the same Runnables
        // run again, so a reload picks up no changed script code.
        for (Runnable script : scripts) {
            try {
                runScript(script, () -> {
                    script.run();
                    return null;
                });
            } catch (RuntimeException e) {
                scriptType.console.error("Error loading " + scriptType.name().toLowerCase(java.util.Locale.ROOT) + " script " + script, e);
            }
        }
    }
}
