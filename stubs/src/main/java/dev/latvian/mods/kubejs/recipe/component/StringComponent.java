// Stand-in for KubeJS's StringComponent (host): a text field, checked by a predicate.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;

import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public class StringComponent implements RecipeComponent<String> {
    public static final StringComponent ANY = new StringComponent("", text -> true);
    public static final StringComponent NON_EMPTY = new StringComponent("can't be empty", text -> !text.isEmpty());
    public static final StringComponent ID = new StringComponent("invalid ID", text -> ResourceLocation.m_135820_(text) != null);

    private final String error;
    private final Predicate<String> predicate;

    public StringComponent(String error, Predicate<String> predicate) {
        this.error = error;
        this.predicate = predicate;
    }

    @Override public Class<?> componentClass() { return String.class; }
    @Override public TypeDescJS constructorDescription(DescriptionContext ctx) { return TypeDescJS.STRING; }
    @Override public JsonElement write(RecipeJS recipe, String value) { return new JsonPrimitive(value); }

    /** A JSON primitive gives its text, anything else its string form. */
    @Override
    public String read(RecipeJS recipe, Object from) {
        String text = from instanceof JsonPrimitive json ? json.getAsString() : String.valueOf(from);
        if (!predicate.test(text)) throw new IllegalArgumentException("Invalid string '" + text + "': " + error);
        return text;
    }
}
