/*
 * Applies data-pack edits to research that other packs defined. bindings() merges every binding
 * file into one JSON object and checks each recipe id as it goes. decodeBindings() later turns
 * that object into an unmodifiable map of ResourceLocation lists. apply() changes the merged
 * source in place. It first gives "extend" categories the looks of their defining category, then
 * runs the patches in order, finding each target through row(), which throws for an unknown key.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * What data packs change in research they did not define: recipe bindings, patches of existing
 * rows, hidden research and categories that only extend an existing one.
 */
public final class ResearchPackEdits {
    private ResearchPackEdits() {}

    /**
     * research_recipe_bindings/*.json, each {"RESEARCH": ["recipe id", ...]}, merged in resource
     * order; a later file's list for a key replaces the earlier one.
     */
    public static JsonElement bindings(ResourceManager manager) {
        JsonObject result = new JsonObject();
        manager.m_214159_("research_recipe_bindings", id -> id.m_135815_().endsWith(".json"))
                .entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
                    try (var reader = entry.getValue().m_215508_()) {
                        JsonObject document = JsonParser.parseReader(reader).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> binding : document.entrySet()) {
                            // Decoding here rejects a bad id at load, naming the file.
                            decodeRecipes(binding.getValue().getAsJsonArray());
                            // JsonObject.add replaces an existing key, which is how a later file's
                            // list overrides an earlier one.
                            result.add(binding.getKey(), binding.getValue().deepCopy());
                        }
                    } catch (Exception e) {
                        // Any failure, whether parsing or a bad id, is rethrown with the file's
                        // location and stops the whole merge.
                        throw new IllegalArgumentException("Invalid research recipe bindings: " + entry.getKey(), e);
                    }
                });
        return result;
    }

    /** A missing object means no bindings. */
    public static Map<String, List<ResourceLocation>> decodeBindings(JsonObject source) {
        if (source == null) return Map.of();
        LinkedHashMap<String, List<ResourceLocation>> result = new LinkedHashMap<>();
        // A value that is not an array fails here. The source's key order is kept in the result.
        source.entrySet().forEach(entry -> result.put(entry.getKey(), decodeRecipes(entry.getValue().getAsJsonArray())));
        return Collections.unmodifiableMap(result);
    }

    private static List<ResourceLocation> decodeRecipes(JsonArray ids) {
        ArrayList<ResourceLocation> recipes = new ArrayList<>();
        for (JsonElement id : ids) recipes.add(ResourceLocation.parse(id.getAsString()));
        // Each list is unmodifiable, like the map that holds it.
        return List.copyOf(recipes);
    }

    /**
     * Edits source in place. First every category marked "extend" takes the icon and background of
     * the defining category with its key (the research lists are merged at decode). Then each patch
     * runs in order: {"research": K, "set": {field: value}, "addParents": [...]} overwrites fields
     * of row K and appends parents it lacks; {"research": K, "hide": true} lists K in
     * packHiddenResearch. A patch or extension naming nothing defined is an error.
     */
    public static void apply(JsonObject source, JsonArray patches) {
        JsonArray categories = source.getAsJsonArray("categories");
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            // Only "extend": true marks an extension; a false or missing flag leaves the category
            // as a definition.
            if (!category.has("extend") || !category.get("extend").getAsBoolean()) continue;
            String key = category.get("key").getAsString();
            JsonObject defining = null;
            for (JsonElement candidate : categories) {
                JsonObject other = candidate.getAsJsonObject();
                // The defining category is the first one with the same key that is not itself
                // marked as an extension.
                if (other.get("key").getAsString().equals(key) && !(other.has("extend") && other.get("extend").getAsBoolean())) {
                    defining = other;
                    break;
                }
            }
            if (defining == null) throw new IllegalArgumentException("Extended research category is not defined: " + key);
            category.add("icon", defining.get("icon").deepCopy());
            category.add("background", defining.get("background").deepCopy());
            category.remove("extend");
        }
        // An existing hidden list is appended to in place; a new one is attached only if something
        // gets hidden.
        JsonArray hidden = source.has("packHiddenResearch") ? source.getAsJsonArray("packHiddenResearch") : new JsonArray();
        for (JsonElement element : patches) {
            JsonObject patch = element.getAsJsonObject();
            String key = patch.get("research").getAsString();
            // The row is looked up before the hide check, so a hide patch for an unknown key also
            // throws.
            JsonObject row = row(categories, key);
            if (patch.has("hide") && patch.get("hide").getAsBoolean()) {
                // A key already listed is not added twice. A hiding patch skips any set or
                // addParents it also carries.
                if (!hidden.contains(patch.get("research"))) hidden.add(key);
                continue;
            }
            if (patch.has("set"))
                for (Map.Entry<String, JsonElement> field : patch.getAsJsonObject("set").entrySet()) {
                    // Moving or renaming a row would leave its category and pages behind.
                    if (field.getKey().equals("key") || field.getKey().equals("category"))
                        throw new IllegalArgumentException("A research patch cannot change " + field.getKey() + ": " + key);
                    // A set field replaces the row's value or adds it when the row lacked it.
                    row.add(field.getKey(), field.getValue().deepCopy());
                }
            if (patch.has("addParents")) {
                JsonArray parents = row.has("parents") ? row.getAsJsonArray("parents") : new JsonArray();
                for (JsonElement parent : patch.getAsJsonArray("addParents"))
                    if (!parents.contains(parent)) parents.add(parent.deepCopy());
                // Needed when the row had no parents; otherwise the same array is put back.
                row.add("parents", parents);
            }
        }
        if (!hidden.isEmpty()) source.add("packHiddenResearch", hidden);
    }

    private static JsonObject row(JsonArray categories, String key) {
        for (JsonElement category : categories)
            for (JsonElement row : category.getAsJsonObject().has("research") ? category.getAsJsonObject().getAsJsonArray("research") : new JsonArray())
                if (row.getAsJsonObject().get("key").getAsString().equals(key)) return row.getAsJsonObject();
        throw new IllegalArgumentException("Research patch names unknown research " + key);
    }
}
