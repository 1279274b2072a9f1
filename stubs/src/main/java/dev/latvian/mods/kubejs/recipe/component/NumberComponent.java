// Stand-in for KubeJS's NumberComponent (host): a whole or decimal number field.
package dev.latvian.mods.kubejs.recipe.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;

import java.math.BigDecimal;
import java.util.function.Function;

public class NumberComponent<T extends Number> implements RecipeComponent<T> {
    public static final NumberComponent<Integer> ANY_INT = new NumberComponent<>(Integer.class, BigDecimal::intValue);
    public static final NumberComponent<Double> ANY_DOUBLE = new NumberComponent<>(Double.class, BigDecimal::doubleValue);

    private final Class<T> type;
    private final Function<BigDecimal, T> convert;

    private NumberComponent(Class<T> type, Function<BigDecimal, T> convert) {
        this.type = type;
        this.convert = convert;
    }

    @Override public Class<?> componentClass() { return type; }
    @Override public TypeDescJS constructorDescription(DescriptionContext ctx) { return TypeDescJS.NUMBER; }
    @Override public JsonElement write(RecipeJS recipe, T value) { return new JsonPrimitive(value); }

    /** A number, a JSON number or numeric text; a whole-number field drops the fraction, as a script's number does. */
    @Override
    public T read(RecipeJS recipe, Object from) {
        String text = from instanceof JsonPrimitive json ? json.getAsString() : String.valueOf(from);
        try {
            return convert.apply(new BigDecimal(text.trim()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Expected a number, got '" + text + "'");
        }
    }
}
