// Stand-in for KubeJS's KubeJSPlugin (host): the hooks a mod's plugin (listed in its kubejs.plugins.txt) overrides; KubeJS calls them.
package dev.latvian.mods.kubejs;

import dev.latvian.mods.kubejs.recipe.schema.RecipeComponentFactoryRegistryEvent;
import dev.latvian.mods.kubejs.recipe.schema.RegisterRecipeSchemasEvent;
import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.server.DataExport;
import dev.latvian.mods.rhino.util.wrap.TypeWrappers;

public class KubeJSPlugin {
    /** At mod construction, before any script loads: register event groups. */
    public void registerEvents() {
    }

    /** At mod construction, once the startup scripts have loaded. */
    public void initStartup() {
    }

    /** At every script load, for each script type, before its scripts run. */
    public void registerBindings(BindingsEvent event) {
    }

    /** At every script load, for each script type, before the bindings. */
    public void registerTypeWrappers(ScriptType type, TypeWrappers typeWrappers) {
    }

    /** Once, when recipe schemas are first needed. */
    public void registerRecipeSchemas(RegisterRecipeSchemasEvent event) {
    }

    /** Once, just before registerRecipeSchemas. */
    public void registerRecipeComponents(RecipeComponentFactoryRegistryEvent event) {
    }

    /** On /kubejs export. */
    public void exportServerData(DataExport export) {
    }
}
