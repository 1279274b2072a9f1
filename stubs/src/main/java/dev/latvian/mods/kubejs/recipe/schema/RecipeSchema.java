// Stand-in for KubeJS's RecipeSchema (host): a recipe type's fields and the constructors scripts call it with, one per argument count.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.recipe.RecipeKey;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecipeSchema {
    /** The fields in the order the JSON writes them. */
    public final RecipeKey<?>[] keys;
    private final Map<Integer, RecipeConstructor> constructors = new LinkedHashMap<>();

    public RecipeSchema(RecipeKey<?>... keys) {
        this.keys = keys;
    }

    /** A script call with keys.length arguments sets these keys through the factory. */
    public RecipeSchema constructor(RecipeConstructor.Factory factory, RecipeKey<?>... keys) {
        if (constructors.putIfAbsent(keys.length, new RecipeConstructor(keys, factory)) != null)
            throw new IllegalStateException("Constructor with " + keys.length + " arguments already exists");
        return this;
    }

    /** Each argument becomes the value of its key. */
    public RecipeSchema constructor(RecipeKey<?>... keys) {
        return constructor(RecipeConstructor.Factory.DEFAULT, keys);
    }

    /** By argument count. */
    public Map<Integer, RecipeConstructor> constructors() {
        // With no constructor declared, this map stays empty here, whereas KubeJS then builds one
        // constructor per argument count, from the required keys up to all keys.
        return Collections.unmodifiableMap(constructors);
    }
}
