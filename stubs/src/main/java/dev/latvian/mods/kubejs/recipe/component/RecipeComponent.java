// Stand-in for KubeJS's RecipeComponent (host): reads a script value into a recipe field and writes the field as JSON.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.recipe.InputReplacement;
import dev.latvian.mods.kubejs.recipe.OutputReplacement;
import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.ReplacementMatch;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;

public interface RecipeComponent<T> {
    Class<?> componentClass();

    default String componentType() {
        return "unknown";
    }

    default ComponentRole role() {
        return ComponentRole.OTHER;
    }

    default TypeDescJS constructorDescription(DescriptionContext ctx) {
        return TypeDescJS.ANY;
    }

    JsonElement write(RecipeJS recipe, T value);

    T read(RecipeJS recipe, Object from);

    default boolean isInput(RecipeJS recipe, T value, ReplacementMatch match) {
        return false;
    }

    default T replaceInput(RecipeJS recipe, T original, ReplacementMatch match, InputReplacement with) {
        return original;
    }

    default boolean isOutput(RecipeJS recipe, T value, ReplacementMatch match) {
        return false;
    }

    default T replaceOutput(RecipeJS recipe, T original, ReplacementMatch match, OutputReplacement with) {
        return original;
    }

    default RecipeKey<T> key(String name) {
        return new RecipeKey<>(this, name);
    }

    default RecipeComponent<T[]> asArray() {
        return new ArrayRecipeComponent<>(this);
    }
}
