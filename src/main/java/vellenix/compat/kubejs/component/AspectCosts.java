/*
 * Converts script values into JSON objects that map aspect tags to amounts, as a KubeJS recipe
 * component with two variants: ASPECTS takes whole-number costs, and VIS takes primal-only costs
 * with decimals. Input may be an AspectList, a string like '3x ignis', or a JSON object. Every
 * form goes through amounts, which resolves each key through the TCAspects catalog and
 * range-checks each amount. write hands back a deep copy, so the emitted JSON shares no objects
 * with the stored value.
 */
package vellenix.compat.kubejs.component;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.latvian.mods.kubejs.recipe.RecipeJS;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.typings.desc.DescriptionContext;
import dev.latvian.mods.kubejs.typings.desc.TypeDescJS;
import dev.latvian.mods.kubejs.util.JsonIO;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vellenix.aspect.TCAspects;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

public enum AspectCosts implements RecipeComponent<JsonObject> {
    ASPECTS,
    VIS;

    /**
     * Matches a decimal amount, an x or X with optional spaces around it, then a tag with no
     * spaces. For example, '2.5 X aer' gives group 1 '2.5' and group 2 'aer'. Negative numbers and
     * exponents do not match.
     */
    private static final Pattern AMOUNT = Pattern.compile("([0-9]+(?:\\.[0-9]+)?)\\s*[xX]\\s*(\\S+)");

    /**
     * Any bad shape, unknown tag or bad amount throws IllegalArgumentException instead of dropping
     * that entry.
     */
    public static JsonObject amounts(Object from, boolean vis) {
        JsonObject values;
        if (from instanceof AspectList list) {
            values = new JsonObject();
            for (Aspect aspect : list.getAspects()) {
                values.addProperty(aspect.getTag(), list.getAmount(aspect));
            }
        } else {
            JsonElement json = JsonIO.of(from);
            if (json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) {
                Matcher matcher = AMOUNT.matcher(json.getAsString().trim());
                if (!matcher.matches()) {
                    throw new IllegalArgumentException("Expected an aspect cost such as '3x ignis'");
                }
                values = new JsonObject();
                values.addProperty(matcher.group(2), new BigDecimal(matcher.group(1)));
            } else if (json != null && json.isJsonObject()) {
                values = json.getAsJsonObject();
            } else {
                throw new IllegalArgumentException("Expected an object mapping aspects to amounts");
            }
        }
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            // The result is keyed by the catalog aspect's tag(), not by the key exactly as the
            // script wrote it.
            vellenix.aspect.Aspect aspect = TCAspects.catalog().require(entry.getKey());
            if (vis && !aspect.isPrimal()) {
                throw new IllegalArgumentException("vis requires a primal aspect: " + entry.getKey());
            }
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                BigDecimal amount = value.getAsBigDecimal();
                try {
                    // vis amounts may have up to two decimal places; aspect amounts must be whole
                    int units = amount.movePointRight(vis ? 2 : 0).intValueExact();
                    // Negative amounts go to the same catch, so they produce the same message.
                    if (units < 0) throw new ArithmeticException();
                } catch (ArithmeticException e) {
                    throw new IllegalArgumentException("Invalid " + (vis ? "vis" : "aspect") + " cost for "
                            + entry.getKey() + ": " + amount);
                }
                // The unscaled BigDecimal is stored, so vis 1.25 stays 1.25 in the JSON.
                result.addProperty(aspect.tag(), amount);
            } else {
                throw new IllegalArgumentException("Expected a number for " + entry.getKey());
            }
        }
        return result;
    }

    @Override
    public Class<?> componentClass() {
        return JsonObject.class;
    }

    @Override
    public String componentType() {
        return this == VIS ? "thaumcraft:vis" : "thaumcraft:aspect_list";
    }

    @Override
    public JsonElement write(RecipeJS recipe, JsonObject value) {
        return value.deepCopy();
    }

    @Override
    public JsonObject read(RecipeJS recipe, Object from) {
        return amounts(from, this == VIS);
    }

    @Override
    public TypeDescJS constructorDescription(DescriptionContext ctx) {
        return TypeDescJS.STRING.or(TypeDescJS.NUMBER.asMap());
    }
}
