// Stand-in for KubeJS's ServerEvents (host): the server script events the mod listens to; KubeJS posts them on each datapack reload.
package dev.latvian.mods.kubejs.bindings.event;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;
import dev.latvian.mods.kubejs.recipe.RecipesEventJS;
import dev.latvian.mods.kubejs.script.data.DataPackEventJS;

public interface ServerEvents {
    EventGroup GROUP = EventGroup.of("ServerEvents");
    /** Data added here lands in the pack that loads after every other pack. */
    EventHandler HIGH_DATA = GROUP.server("highPriorityData", () -> DataPackEventJS.class);
    EventHandler RECIPES = GROUP.server("recipes", () -> RecipesEventJS.class);
}
