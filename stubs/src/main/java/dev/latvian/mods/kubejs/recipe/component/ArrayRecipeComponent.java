// Stand-in for KubeJS's ArrayRecipeComponent (host): a list of values of one component, written as a JSON array.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import dev.latvian.mods.kubejs.recipe.InputReplacement;
import dev.latvian.mods.kubejs.recipe.OutputReplacement;
import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.ReplacementMatch;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class ArrayRecipeComponent<T> implements RecipeComponent<T[]> {
    public final RecipeComponent<T> component;

    public ArrayRecipeComponent(RecipeComponent<T> component) {
        this.component = component;
    }

    @Override public Class<?> componentClass() { return component.componentClass().arrayType(); }
    @Override public TypeDescJS constructorDescription(DescriptionContext ctx) { return component.constructorDescription(ctx).asArray(); }

    @Override
    public JsonElement write(RecipeJS recipe, T[] value) {
        JsonArray array = new JsonArray();
        for (T element : value) array.add(component.write(recipe, element));
        return array;
    }

    /** An array, a list or a JSON array gives one value each; any other value is a list of one. */
    @Override
    public T[] read(RecipeJS recipe, Object from) {
        List<Object> raw = new ArrayList<>();
        if (from instanceof Iterable<?> iterable) iterable.forEach(raw::add);
        else if (from != null && from.getClass().isArray()) for (int i = 0; i < Array.getLength(from); i++) raw.add(Array.get(from, i));
        else raw.add(from);
        T[] values = newArray(raw.size());
        for (int i = 0; i < values.length; i++) values[i] = component.read(recipe, raw.get(i));
        return values;
    }

    @SuppressWarnings("unchecked")
    private T[] newArray(int size) {
        return (T[]) Array.newInstance(component.componentClass(), size);
    }

    @Override
    public boolean isInput(RecipeJS recipe, T[] value, ReplacementMatch match) {
        for (T element : value) if (component.isInput(recipe, element, match)) return true;
        return false;
    }

    @Override
    public boolean isOutput(RecipeJS recipe, T[] value, ReplacementMatch match) {
        for (T element : value) if (component.isOutput(recipe, element, match)) return true;
        return false;
    }

    @Override
    public T[] replaceInput(RecipeJS recipe, T[] original, ReplacementMatch match, InputReplacement with) {
        return replace(original, element -> component.replaceInput(recipe, element, match, with));
    }

    @Override
    public T[] replaceOutput(RecipeJS recipe, T[] original, ReplacementMatch match, OutputReplacement with) {
        return replace(original, element -> component.replaceOutput(recipe, element, match, with));
    }

    /** The original array comes back when no element changed. */
    private T[] replace(T[] original, UnaryOperator<T> change) {
        T[] result = null;
        for (int i = 0; i < original.length; i++) {
            T changed = change.apply(original[i]);
            if (changed != original[i]) {
                if (result == null) result = original.clone();
                result[i] = changed;
            }
        }
        return result == null ? original : result;
    }
}
