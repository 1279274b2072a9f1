// Stand-in for KubeJS's ScriptType (host): the startup and server script sets, each with its console and its script manager.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.util.ConsoleJS;

/**
 * KubeJS also has a CLIENT script type for client scripts; this stub has only these two.
 */
public enum ScriptType {
    STARTUP(ConsoleJS.STARTUP),
    SERVER(ConsoleJS.SERVER);

    public final ConsoleJS console;
    /** Host side: loads this type's scripts. */
    public final ScriptManager manager;

    ScriptType(ConsoleJS console) {
        this.console = console;
        this.manager = new ScriptManager(this);
    }
}
