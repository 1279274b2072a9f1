/*
 * Converts item aspect rule documents to and from lists of ItemAspectRule. Decoding first passes
 * the document through ItemAspectProviders.prepareRules, then checks the format, then builds each
 * row with rule and the array form of quantities. A bad row is logged and skipped, but a bad
 * format rejects the whole document. decodeKnown filters decode's result against an item predicate
 * and an AspectCatalog. encode and the list form of quantities write the same shape back. No state
 * is kept between calls.
 */
package vellenix.aspect.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import vellenix.VelleNix;
import vellenix.aspect.AspectCatalog;

import thaumcraft.api.aspects.ItemAspectProviders;

/**
 * Reads and writes item_aspects and item_bonus_aspects files:
 * {"format": 1, "entries": [{"items": ["minecraft:stick"] or ["*"], "required_tag": "...",
 * "nbt": {...}, "aspects": [{"aspect": "arbor", "amount": 1}], "generated": false}]}.
 * Only "items" and "aspects" are required in a row.
 */
public final class ItemAspectJson {
    private ItemAspectJson() {}

    /**
     * Registered rule transforms run on the document first, so every reader, server and client
     * replica alike, decodes the same rules. A malformed row is logged and left out; the other
     * rows still load.
     */
    public static List<ItemAspectRule> decode(JsonElement json) {
        var root = ItemAspectProviders.prepareRules(json.getAsJsonObject());
        // The format check applies to the whole document, so a missing or different format throws
        // instead of skipping rows.
        if (!root.has("format") || root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported item aspect format");
        var rules = new ArrayList<ItemAspectRule>();
        var entries = root.getAsJsonArray("entries");
        // An indexed loop is used so the log line can name the failing row's position.
        for (int index = 0; index < entries.size(); index++) {
            try {
                // Any RuntimeException while building the row drops only that row. Examples are
                // missing "items", a non-object entry, a JSON null inside "nbt" or an amount of
                // 1.5.
                rules.add(rule(entries.get(index).getAsJsonObject()));
            } catch (RuntimeException malformed) {
                VelleNix.LOGGER.error("Skipped item aspect row entries[{}]: {}", index, malformed.getMessage());
            }
        }
        // The returned list is unmodifiable.
        return List.copyOf(rules);
    }

    private static ItemAspectRule rule(JsonObject row) {
        var items = new ArrayList<String>();
        // "items" is required. If it is absent, getAsJsonArray gives null and forEach throws,
        // which decode catches per row.
        row.getAsJsonArray("items").forEach(item -> items.add(item.getAsString()));
        // Optional fields fall back to a null tag, generated false and the shared
        // ItemNbtPredicate.EMPTY.
        return new ItemAspectRule(items,
                row.has("required_tag") ? row.get("required_tag").getAsString() : null,
                quantities(row.getAsJsonArray("aspects")),
                row.has("generated") && row.get("generated").getAsBoolean(),
                row.has("nbt") ? new ItemNbtPredicate(row.getAsJsonObject("nbt")) : ItemNbtPredicate.EMPTY);
    }

    /**
     * Drops item ids that {@code knownItems} refuses and aspects the catalog cannot find, so data
     * for absent mods loads without them. A rule left with no item is dropped; one left with no
     * aspect stays, still stating that its items have none.
     */
    public static List<ItemAspectRule> decodeKnown(JsonElement json, AspectCatalog catalog, Predicate<String> knownItems) {
        var known = new ArrayList<ItemAspectRule>();
        for (var rule : decode(json)) {
            // "*" survives whatever knownItems says. For example, ["mod:gone", "*"] with mod:gone
            // unknown becomes ["*"].
            var items = rule.items().stream().filter(item -> item.equals("*") || knownItems.test(item)).toList();
            // A rule whose items were all refused is dropped entirely.
            if (items.isEmpty()) continue;
            // Aspects are filtered by name through catalog.find. An empty result still keeps the
            // rule.
            var aspects = rule.aspects().stream().filter(quantity -> catalog.find(quantity.aspect()).isPresent()).toList();
            known.add(new ItemAspectRule(items, rule.requiredTag(), aspects, rule.generated(), rule.nbt()));
        }
        return List.copyOf(known);
    }

    /** Writes the same format decode reads; optional fields are left out when they hold their default. */
    public static JsonElement encode(List<ItemAspectRule> rules) {
        var entries = new JsonArray();
        for (var rule : rules) {
            var row = new JsonObject();
            var items = new JsonArray();
            rule.items().forEach(items::add);
            row.add("items", items);
            // Defaults are left out, so decoding this output gives back equal optional fields.
            if (rule.requiredTag() != null) row.addProperty("required_tag", rule.requiredTag());
            if (!rule.nbt().isEmpty()) row.add("nbt", rule.nbt().json());
            row.add("aspects", quantities(rule.aspects()));
            if (rule.generated()) row.addProperty("generated", true);
            entries.add(row);
        }
        var root = new JsonObject();
        root.addProperty("format", 1);
        root.add("entries", entries);
        return root;
    }

    /** [{"aspect": "arbor", "amount": 1}], the list form entity files use too. */
    public static List<ItemAspectRule.Quantity> quantities(JsonArray json) {
        var result = new ArrayList<ItemAspectRule.Quantity>();
        for (var element : json) {
            var value = element.getAsJsonObject();
            // intValueExact accepts 2 or 2.0 but throws for 2.5 or a value outside int range.
            // Either case fails the enclosing row.
            result.add(new ItemAspectRule.Quantity(value.get("aspect").getAsString(), value.get("amount").getAsBigDecimal().intValueExact()));
        }
        return result;
    }

    /**
     * This is the reverse of the array form above. Amounts are always written as integers.
     */
    public static JsonArray quantities(List<ItemAspectRule.Quantity> quantities) {
        var result = new JsonArray();
        for (var quantity : quantities) {
            var value = new JsonObject();
            value.addProperty("aspect", quantity.aspect());
            value.addProperty("amount", quantity.amount());
            result.add(value);
        }
        return result;
    }
}
