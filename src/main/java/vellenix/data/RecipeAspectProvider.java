/*
 * Writes recipe_aspect_inputs/legacy.json with three sections: direct aspect registrations,
 * per-item properties and recipes. Every item is referenced by a key() object holding a legacy id
 * and metadata. recipe() combines an output key, an output count, an aspect cost and one slot per
 * ingredient, and ingredient() builds each slot from its alternatives.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;

/**
 * recipe_aspect_inputs/legacy.json: TC4's object aspect registrations, the item properties its
 * engine needs and the recipes whose outputs get aspects from their ingredients, all by TC4 key
 * (legacy id and metadata, 32767 for any metadata).
 */
public class RecipeAspectProvider implements DataProvider {
    /**
     * A key with this metadata stands for every metadata of the item, as the coal in the crucible
     * recipe does.
     */
    private static final int ANY = 32767;
    private final PackOutput output;

    public RecipeAspectProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft legacy recipe aspect inputs"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var registrations = new JsonArray();
        registrations.add(registration("minecraft:iron_ingot", amounts("metallum", 4)));
        registrations.add(registration("minecraft:gold_ingot", amounts("metallum", 3, "lucrum", 2)));
        registrations.add(registration("minecraft:coal", amounts("potentia", 2, "ignis", 2)));
        registrations.add(registration("minecraft:ender_pearl", amounts("alienis", 4, "iter", 4)));
        registrations.add(registration("minecraft:rotten_flesh", amounts("corpus", 4, "humanus", 1)));

        var items = new JsonObject();
        // An empty object lists the item with no properties set; only ItemResource sets one,
        // has_subtypes.
        items.add("minecraft:diamond", new JsonObject());
        items.add("Thaumcraft:ItemThaumometer", new JsonObject());
        var resource = new JsonObject();
        // ItemResource's metadata values are different materials, so each keeps its own aspects.
        resource.addProperty("has_subtypes", true);
        items.add("Thaumcraft:ItemResource", resource);

        var recipes = new JsonArray();
        // The first argument is the recipe kind and the third is the output count: the crucible
        // and arcane recipes make one item each and the infusion makes two.
        recipes.add(recipe("crucible", key("minecraft:diamond", 0), 1, amounts("vitreus", 16, "lucrum", 9),
                ingredient(false, key("minecraft:coal", ANY))));
        recipes.add(recipe("arcane", key("Thaumcraft:ItemThaumometer", 0), 1, amounts("aer", 16, "ordo", 16),
                ingredient(false, key("minecraft:gold_ingot", 0)),
                ingredient(false, key("minecraft:diamond", 0)),
                ingredient(false, key("minecraft:gold_ingot", 0))));
        // The output uses ItemResource metadata 15 and an alternative below uses 14; has_subtypes
        // keeps those two values apart.
        recipes.add(recipe("infusion", key("Thaumcraft:ItemResource", 15), 2, amounts("praecantatio", 64, "alienis", 16),
                ingredient(false, key("minecraft:ender_pearl", 0)),
                ingredient(false, key("minecraft:iron_ingot", 0)),
                ingredient(true, key("Thaumcraft:ItemResource", 14), key("minecraft:rotten_flesh", 0))));

        var root = new JsonObject();
        root.add("registrations", registrations);
        root.add("items", items);
        root.add("recipes", recipes);
        return DataProvider.m_253162_(cache, root, output.m_245269_(PackOutput.Target.DATA_PACK, "recipe_aspect_inputs")
                .m_245731_(ResourceLocation.fromNamespaceAndPath("thaumcraft", "legacy")));
    }

    private static JsonObject key(String item, int metadata) {
        var key = new JsonObject();
        key.addProperty("item", item);
        key.addProperty("metadata", metadata);
        return key;
    }

    private static JsonObject registration(String item, JsonObject aspects) {
        // Registrations are always written at metadata 0.
        var row = key(item, 0);
        row.add("aspects", aspects);
        return row;
    }

    /**
     * Ingredients become slots in argument order; with no ingredients the array is empty.
     */
    private static JsonObject recipe(String kind, JsonObject output, int count, JsonObject cost, JsonObject... ingredients) {
        var row = new JsonObject();
        row.addProperty("kind", kind);
        row.add("output", output);
        row.addProperty("count", count);
        row.add("cost", cost);
        var slots = new JsonArray();
        for (var ingredient : ingredients) slots.add(ingredient);
        row.add("ingredients", slots);
        return row;
    }

    /** chooseFirst: the slot counts as its first alternative that has aspects, not as the first alternative. */
    private static JsonObject ingredient(boolean chooseFirst, JsonObject... alternatives) {
        var slot = new JsonObject();
        var list = new JsonArray();
        for (var alternative : alternatives) list.add(alternative);
        slot.add("alternatives", list);
        // The flag is written only when true and is left out otherwise.
        if (chooseFirst) slot.addProperty("choose_first_with_aspects", true);
        return slot;
    }

    /** Pairs of aspect tag and amount, as an object in the given order. */
    static JsonObject amounts(Object... pairs) {
        var amounts = new JsonObject();
        // The pairs must alternate a String tag and an Integer amount; an odd count or a wrong
        // type throws when indexed or cast. For example, amounts("metallum", 3, "lucrum", 2) gives
        // {"metallum":3,"lucrum":2}.
        for (int i = 0; i < pairs.length; i += 2) amounts.addProperty((String) pairs[i], (Integer) pairs[i + 1]);
        return amounts;
    }
}
