/*
 * Turns one parsed JSON tree into a RecipeAspectData, reading registrations, item properties and
 * recipes in that order through small helpers. key builds a Key whose metadata defaults to 0, and
 * amounts reads a tag-to-number object. array and flag treat an absent field as empty or false,
 * and required throws for a field that is absent or JSON null. Any malformed value surfaces as an
 * exception from decode; no row is skipped.
 */
package vellenix.aspect.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads one recipe_aspect_inputs or crafting_aspect_inputs file:
 * {"registrations": [{"item", "metadata", "aspects": {tag: n}}],
 *  "items": {id: {"damageable", "has_subtypes", "container"}},
 *  "recipes": [{"kind", "output": {"item", "metadata"}, "count", "cost": {tag: n},
 *               "ingredients": [{"alternatives": [{"item", "metadata"}], "choose_first_with_aspects"}]}]}.
 * Every section and every flag may be left out; metadata defaults to 0 and count to 1.
 */
public final class RecipeAspectJson {
    private RecipeAspectJson() {}

    public static RecipeAspectData decode(JsonElement element) {
        // getAsJsonObject throws when the root is not an object, so such a file fails the whole
        // decode.
        JsonObject root = element.getAsJsonObject();
        var registrations = new ArrayList<RecipeAspectData.Registration>();
        array(root, "registrations").forEach(row -> {
            JsonObject object = row.getAsJsonObject();
            registrations.add(new RecipeAspectData.Registration(key(object), amounts(object, "aspects")));
        });
        var items = new LinkedHashMap<String, RecipeAspectData.Properties>();
        if (root.has("items")) root.getAsJsonObject("items").entrySet().forEach(entry -> {
            JsonObject object = entry.getValue().getAsJsonObject();
            // A container that is absent and one that is JSON null both become null; any other
            // value is read as a string.
            items.put(entry.getKey(), new RecipeAspectData.Properties(flag(object, "damageable"), flag(object, "has_subtypes"),
                    object.has("container") && !object.get("container").isJsonNull() ? object.get("container").getAsString() : null));
        });
        var recipes = new ArrayList<RecipeAspectData.Recipe>();
        array(root, "recipes").forEach(row -> {
            JsonObject object = row.getAsJsonObject();
            // The kind is upper-cased with the root locale, so "crafting" and "Crafting" both
            // match CRAFTING. An unknown kind makes valueOf throw.
            var kind = RecipeAspectData.Kind.valueOf(required(object, "kind").getAsString().toUpperCase(Locale.ROOT));
            int count = object.has("count") ? object.get("count").getAsInt() : 1;
            // The engine divides by the count, so a recipe that makes nothing is malformed.
            if (count < 1) throw new IllegalArgumentException("Recipe output count must be at least 1");
            var ingredients = new ArrayList<RecipeAspectData.Ingredient>();
            array(object, "ingredients").forEach(slot -> {
                JsonObject ingredient = slot.getAsJsonObject();
                List<RecipeAspectData.Key> alternatives = new ArrayList<>();
                // A slot listing no alternatives is kept here as an Ingredient with an empty list;
                // nothing filters such slots at this stage.
                array(ingredient, "alternatives").forEach(alternative -> alternatives.add(key(alternative.getAsJsonObject())));
                ingredients.add(new RecipeAspectData.Ingredient(alternatives, flag(ingredient, "choose_first_with_aspects")));
            });
            recipes.add(new RecipeAspectData.Recipe(kind, key(required(object, "output").getAsJsonObject()), count,
                    amounts(object, "cost"), ingredients));
        });
        return new RecipeAspectData(registrations, recipes, items);
    }

    private static RecipeAspectData.Key key(JsonObject object) {
        return new RecipeAspectData.Key(required(object, "item").getAsString(),
                object.has("metadata") ? object.get("metadata").getAsInt() : 0);
    }

    private static Map<String, Integer> amounts(JsonObject object, String field) {
        var result = new LinkedHashMap<String, Integer>();
        // Each value goes through getAsInt, so a value that cannot be read as a number throws.
        if (object.has(field)) object.getAsJsonObject(field).entrySet().forEach(entry -> result.put(entry.getKey(), entry.getValue().getAsInt()));
        return result;
    }

    private static JsonArray array(JsonObject object, String field) {
        return object.has(field) ? object.getAsJsonArray(field) : new JsonArray();
    }

    private static boolean flag(JsonObject object, String field) {
        // An absent flag reads as false, the same as an explicit false.
        return object.has(field) && object.get(field).getAsBoolean();
    }

    private static JsonElement required(JsonObject object, String field) {
        // Used for item, kind and output, the fields that have no default.
        if (!object.has(field) || object.get(field).isJsonNull()) throw new IllegalArgumentException("Missing recipe aspect field " + field);
        return object.get(field);
    }
}
