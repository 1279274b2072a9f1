/*
 * Stores extra parents that addons declare for research keys, and writes them into a copy of the
 * research bundle's rows on request. materialize indexes every row by key across all categories,
 * then appends each registration's parents to the matching row in registry order.
 */
package thaumcraft.api.research;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import thaumcraft.api.util.ExtensionRegistry;

/** Prerequisites addons add to research they did not define, expanded into the rows' parents. */
public final class ResearchPrerequisites {
    private ResearchPrerequisites() {}

    private record Prerequisite(String research, List<String> parents) {}

    private static final ExtensionRegistry<Prerequisite> PREREQUISITES = new ExtensionRegistry<>();

    public static void register(String id, int priority, String research, List<String> parents) {
        // The parents are copied, so changing the caller's list afterwards does not affect the
        // registration, and a null parent fails here.
        PREREQUISITES.register(id, priority, new Prerequisite(research, List.copyOf(parents)));
    }

    /**
     * Returns a copy whose rows list the registered parents after their own, without duplicates. A
     * registration whose research or parent is not in the bundle (left out by a pack or by the
     * tutorial setting) is skipped, so it cannot break the publication.
     */
    public static JsonObject materialize(JsonObject source) {
        // Rows are edited in place below, so working on a deep copy leaves the caller's bundle
        // untouched.
        JsonObject result = source.deepCopy();
        Map<String, JsonObject> rows = new HashMap<>();
        // If a key appears in two rows, the later row wins the index, and only that row receives
        // the added parents.
        for (JsonElement category : result.getAsJsonArray("categories"))
            for (JsonElement row : category.getAsJsonObject().getAsJsonArray("research"))
                rows.put(row.getAsJsonObject().get("key").getAsString(), row.getAsJsonObject());
        for (ExtensionRegistry.Entry<Prerequisite> entry : PREREQUISITES.entries()) {
            JsonObject row = rows.get(entry.value().research());
            if (row == null) continue;
            JsonArray parents = row.has("parents") ? row.getAsJsonArray("parents") : new JsonArray();
            // Row B with parents [A] and a registration for B with [A, C, B] ends as [A, C] when C
            // exists: A is already there, and B is the row itself.
            for (String parent : entry.value().parents())
                if (rows.containsKey(parent) && !parent.equals(entry.value().research())
                        && !parents.contains(new JsonPrimitive(parent))) parents.add(parent);
            // Writing the array back gives a row that had no parents array the new one; a row that
            // already had one gets the same array set again.
            row.add("parents", parents);
        }
        return result;
    }
}
