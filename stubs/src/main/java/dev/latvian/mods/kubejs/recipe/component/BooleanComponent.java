// Stand-in for KubeJS's BooleanComponent (host): a true/false field.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.latvian.mods.kubejs.recipe.RecipeJS;

public class BooleanComponent implements RecipeComponent<Boolean> {
    public static final BooleanComponent BOOLEAN = new BooleanComponent();

    private BooleanComponent() {}

    @Override public Class<?> componentClass() { return Boolean.class; }
    @Override public JsonElement write(RecipeJS recipe, Boolean value) { return new JsonPrimitive(value); }

    /** A boolean, a JSON boolean, or the text "true"/"false". */
    @Override
    public Boolean read(RecipeJS recipe, Object from) {
        String text = from instanceof JsonPrimitive json ? json.getAsString() : String.valueOf(from);
        if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
        throw new IllegalArgumentException("Expected true or false, got '" + text + "'");
    }
}
