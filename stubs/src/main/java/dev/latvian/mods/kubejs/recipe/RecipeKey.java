// Stand-in for KubeJS's RecipeKey (host): one named field of a recipe schema, read and written by its component.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

public final class RecipeKey<T> {
    public final RecipeComponent<T> component;
    public final String name;
    private boolean optional;
    private T optionalValue;
    private boolean alwaysWrite;
    private boolean allowEmpty;

    public RecipeKey(RecipeComponent<T> component, String name) {
        this.component = component;
        this.name = name;
    }

    /** The field may be left out; a new recipe starts with this value, which is only written when alwaysWrite is set. */
    public RecipeKey<T> optional(T value) {
        optional = true;
        optionalValue = value;
        return this;
    }

    /** The field may be left out and has no value then, so it is not written. */
    public RecipeKey<T> defaultOptional() {
        optional = true;
        optionalValue = null;
        return this;
    }

    public RecipeKey<T> alwaysWrite() {
        alwaysWrite = true;
        return this;
    }

    /** The field accepts an empty string. */
    public RecipeKey<T> allowEmpty() {
        allowEmpty = true;
        return this;
    }

    public boolean optional() { return optional; }
    public T optionalValue() { return optionalValue; }
    public boolean writesAlways() { return alwaysWrite; }
    public boolean emptyAllowed() { return allowEmpty; }

    @Override
    public String toString() {
        return name;
    }
}
