// Stand-in for KubeJS's ComponentValueMap (host): the raw script values a recipe constructor got, by the key each was passed for.
package dev.latvian.mods.kubejs.recipe.component;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.RecipeKey;

import java.util.IdentityHashMap;

public class ComponentValueMap extends IdentityHashMap<RecipeKey<?>, Object> {
    /** The value passed for the key, read by its component; null when none was passed. */
    public <T> T getValue(RecipeJS recipe, RecipeKey<T> key) {
        Object raw = get(key);
        return raw == null ? null : key.component.read(recipe, raw);
    }
}
