// Stand-in for KubeJS's RecipeConstructor (host): one way to call a recipe type, its argument keys and how they set the recipe.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.component.ComponentValueMap;

public final class RecipeConstructor {
    @FunctionalInterface
    public interface Factory {
        /** Each key's argument, read by its component, becomes its value. */
        Factory DEFAULT = (recipe, schemaType, keys, from) -> {
            for (RecipeKey<?> key : keys) set(recipe, key, from);
        };

        void setValues(RecipeJS recipe, RecipeSchemaType schemaType, RecipeKey<?>[] keys, ComponentValueMap from);

        private static <T> void set(RecipeJS recipe, RecipeKey<T> key, ComponentValueMap from) {
            recipe.setValue(key, from.getValue(recipe, key));
        }
    }

    public final RecipeKey<?>[] keys;
    public final Factory factory;

    RecipeConstructor(RecipeKey<?>[] keys, Factory factory) {
        this.keys = keys;
        this.factory = factory;
    }
}
