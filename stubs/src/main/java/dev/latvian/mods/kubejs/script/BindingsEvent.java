// Stand-in for KubeJS's BindingsEvent (host): the globals plugins give one script type's scripts.
package dev.latvian.mods.kubejs.script;

public class BindingsEvent {
    private final ScriptManager manager;

    public BindingsEvent(ScriptManager manager) {
        this.manager = manager;
    }

    public ScriptType getType() {
        return manager.scriptType;
    }

    public void add(String name, Object value) {
        manager.bindings.put(name, value);
    }
}
