// Stand-in for KubeJS's RecipeComponentFactoryRegistryEvent (host): where plugins name their recipe components for data-defined schemas.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class RecipeComponentFactoryRegistryEvent {
    /**
     * Nothing in this stub reads this map; KubeJS looks these names up when it reads data-defined
     * recipe schemas.
     */
    private final Map<String, RecipeComponent<?>> components = new LinkedHashMap<>();

    public void register(String name, RecipeComponent<?> component) {
        components.put(name, component);
    }
}
