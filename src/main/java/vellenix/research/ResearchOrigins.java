/*
 * Works out which mod a research category or row comes from. It uses either an id's namespace or a
 * "modId" field that annotate() stamps onto a file's category JSON.
 */
package vellenix.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Which mod a research category or row comes from, for the book's and JEI's mod names. */
public final class ResearchOrigins {
    private ResearchOrigins() {}

    /**
     * The namespace of an id such as "thaumcraft:textures/x.png" or "addon:KEY". TC4 keys carry no
     * namespace (and a prefix that is no valid namespace is part of the key), so they are the mod's own.
     */
    public static String namespace(String id) {
        int colon = id.indexOf(':');
        // Only a prefix of lowercase letters, digits, "_", "." or "-" before a colon at index 1 or
        // later counts. "Addon:KEY" and ":KEY" both fall back to the default namespace.
        if (colon > 0 && id.substring(0, colon).matches("[a-z0-9_.-]+")) return id.substring(0, colon);
        return "thaumcraft";
    }

    public static String modId(JsonObject source, String fallback) {
        // An explicit modId on the object always wins over the fallback.
        return source.has("modId") ? source.get("modId").getAsString() : fallback;
    }

    /**
     * Records the namespace of the file a category came from on the category and its rows, unless
     * they name their mod themselves, so rows an addon adds to a built-in category keep the addon's name.
     */
    public static void annotate(JsonArray categories, String namespace) {
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            if (!category.has("modId")) category.addProperty("modId", namespace);
            // A category without a research array still gets its own modId; only its rows are
            // skipped.
            if (!category.has("research") || !category.get("research").isJsonArray()) continue;
            for (JsonElement row : category.getAsJsonArray("research"))
                if (row.isJsonObject() && !row.getAsJsonObject().has("modId"))
                    row.getAsJsonObject().addProperty("modId", namespace);
        }
    }
}
