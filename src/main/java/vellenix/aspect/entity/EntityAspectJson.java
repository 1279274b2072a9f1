/*
 * Converts between entity_aspects JSON and EntityAspectRule lists. decode reads one file strictly.
 * tablesKnown decodes every file and filters out the rows and aspects that cannot be used. encode
 * writes rules back in the same layout, leaving out optional fields that decode would restore to
 * the same default.
 */
package vellenix.aspect.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import vellenix.aspect.AspectCatalog;
import vellenix.aspect.item.ItemAspectJson;

/**
 * Reads and writes entity_aspects files:
 * {"format": 1, "entries": [{"entity": "minecraft:pig", "legacy_name": "Pig", "variant": "any",
 * "legacy_qualifier": "", "merge_base": false, "aspects": [{"aspect": "bestia", "amount": 2}]}]}.
 * Only "entity" and "aspects" are required in a row; legacy_name defaults to the entity id.
 */
public final class EntityAspectJson {
    /** Every rule of the loaded entity_aspects files, in file order and row order. */
    public record Tables(List<EntityAspectRule> rules) {
        /**
         * Copied so the table cannot change through the caller's list after construction.
         */
        public Tables { rules = List.copyOf(rules); }
    }

    private EntityAspectJson() {}

    /** A malformed row fails the whole file. */
    public static List<EntityAspectRule> decode(JsonElement json) {
        JsonObject root = json.getAsJsonObject();
        if (!root.has("format") || root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported entity aspect format");
        var rules = new ArrayList<EntityAspectRule>();
        for (var element : root.getAsJsonArray("entries")) {
            var row = element.getAsJsonObject();
            // entity is read first because legacy_name defaults to it. A row without entity fails
            // the file.
            String entity = row.get("entity").getAsString();
            rules.add(new EntityAspectRule(entity,
                    row.has("legacy_name") ? row.get("legacy_name").getAsString() : entity,
                    row.has("variant") ? row.get("variant").getAsString() : EntityAspectRule.ANY,
                    row.has("legacy_qualifier") ? row.get("legacy_qualifier").getAsString() : "",
                    row.has("merge_base") && row.get("merge_base").getAsBoolean(),
                    ItemAspectJson.quantities(row.getAsJsonArray("aspects"))));
        }
        return List.copyOf(rules);
    }

    /**
     * Drops rows for entities {@code knownEntities} refuses and aspects the catalog cannot find, so
     * data for absent mods loads without them. A row left with no aspect stays, still stating that
     * its entity has none.
     */
    public static Tables tablesKnown(Collection<JsonElement> files, AspectCatalog catalog, Predicate<String> knownEntities) {
        var known = new ArrayList<EntityAspectRule>();
        for (var file : files) {
            // decode runs before any filtering, so a malformed file still throws whatever entities
            // it names.
            for (var rule : decode(file)) {
                if (!knownEntities.test(rule.entity())) continue;
                // The rebuilt rule keeps every field except the aspect list, which keeps its file
                // order minus the unknown aspects.
                known.add(new EntityAspectRule(rule.entity(), rule.legacyName(), rule.variant(), rule.legacyQualifier(), rule.mergeBase(),
                        rule.aspects().stream().filter(quantity -> catalog.find(quantity.aspect()).isPresent()).toList()));
            }
        }
        return new Tables(known);
    }

    /** Writes the same format decode reads; optional fields are left out when they hold their default. */
    public static JsonElement encode(List<EntityAspectRule> rules) {
        var entries = new JsonArray();
        for (var rule : rules) {
            var row = new JsonObject();
            row.addProperty("entity", rule.entity());
            // Example: entity minecraft:pig whose legacy name is also minecraft:pig writes no
            // legacy_name, and decode restores it from entity.
            if (!rule.legacyName().equals(rule.entity())) row.addProperty("legacy_name", rule.legacyName());
            if (!rule.variant().equals(EntityAspectRule.ANY)) row.addProperty("variant", rule.variant());
            // An empty qualifier is decode's default, so it is not written.
            if (!rule.legacyQualifier().isEmpty()) row.addProperty("legacy_qualifier", rule.legacyQualifier());
            if (rule.mergeBase()) row.addProperty("merge_base", true);
            // aspects is always written, even when empty, because decode reads it from every row.
            row.add("aspects", ItemAspectJson.quantities(rule.aspects()));
            entries.add(row);
        }
        var root = new JsonObject();
        // Format 1 is the only value decode accepts.
        root.addProperty("format", 1);
        root.add("entries", entries);
        return root;
    }
}
