/*
 * Holds entity contribution entries and applies them after an entity's aspects are resolved.
 * decode checks the format and builds Entry records, dropping unknown entities. The constructor
 * resolves each entry's quantities against the catalog once. apply and minimums then copy a base
 * amount and add to it or raise it for the entries whose entity id matches, and for apply, whose
 * variant also holds.
 */
package vellenix.aspect.entity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectRule;

/**
 * Aspects that entity_aspect_contributions files lay on top of an entity's resolved aspects:
 * {"format": 1, "entries": [{"entity": "minecraft:cow", "variant": "baby", "minimum": false,
 * "aspects": [{"aspect": "victus", "amount": 1}]}]}. Only "entity" and "aspects" are required.
 * A plain entry adds its amounts; a minimum entry raises each aspect to at least its amount.
 */
public class EntityAspectContributions {
    public record Entry(String entity, String variant, boolean minimum, List<ItemAspectRule.Quantity> aspects) {
        public Entry {
            // The aspects are copied before validation, so later changes to the caller's list do
            // not reach the entry.
            aspects = List.copyOf(aspects);
            // The id must be lowercase namespace:path, for example minecraft:cow. Uppercase
            // letters or a missing colon throw.
            if (entity == null || !entity.matches("[a-z0-9_.-]+:[a-z0-9/._-]+")) throw new IllegalArgumentException("Invalid entity id: " + entity);
            EntityAspectRule.checkVariant(variant);
        }
    }

    /** An entry with its aspects looked up once; aspects the catalog cannot find are left out. */
    private record Resolved(Entry entry, AspectAmounts amounts) {}

    private final List<Resolved> entries;

    public EntityAspectContributions(List<Entry> entries, AspectCatalog catalog) {
        this.entries = entries.stream().map(entry -> {
            var amounts = new AspectAmounts();
            // Quantities naming an aspect the catalog lacks are dropped here, while decode filters
            // only by entity.
            entry.aspects().forEach(quantity -> catalog.find(quantity.aspect()).ifPresent(aspect -> amounts.add(aspect, quantity.amount())));
            return new Resolved(entry, amounts);
        }).toList();
    }

    /** Entries for entities {@code knownEntities} refuses are dropped; a malformed entry fails the file. */
    public static Collection<Entry> decode(JsonObject json, Predicate<String> knownEntities) {
        // A missing format, or any value other than 1, rejects the whole file before any row is
        // read.
        if (!json.has("format") || json.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported entity contribution format");
        var result = new ArrayList<Entry>();
        for (var element : json.getAsJsonArray("entries")) {
            var row = element.getAsJsonObject();
            var entry = new Entry(row.get("entity").getAsString(),
                    row.has("variant") ? row.get("variant").getAsString() : EntityAspectRule.ANY,
                    row.has("minimum") && row.get("minimum").getAsBoolean(),
                    ItemAspectJson.quantities(row.getAsJsonArray("aspects")));
            // Each entry is built, and so validated, before the entity filter runs, so an invalid
            // id fails the file even when the entity is unknown.
            if (knownEntities.test(entry.entity())) result.add(entry);
        }
        return result;
    }

    /**
     * Additions go first, so a minimum is a floor under the final amount rather than something
     * later additions stack on. The input is left unchanged.
     */
    AspectAmounts apply(EntityFacts facts, AspectAmounts base) {
        var result = base.copy();
        for (var resolved : entries) {
            var entry = resolved.entry();
            if (!entry.minimum() && entry.entity().equals(facts.type()) && EntityAspectRule.holds(entry.variant(), facts)) result.add(resolved.amounts());
        }
        // Example: base victus 2, a plain entry adding victus 1 and a minimum entry of victus 4.
        // The addition gives 3, then the floor gives 4. Applying the floor first would have given
        // 5.
        for (var resolved : entries) {
            var entry = resolved.entry();
            if (entry.minimum() && entry.entity().equals(facts.type()) && EntityAspectRule.holds(entry.variant(), facts)) result.merge(resolved.amounts());
        }
        return result;
    }

    /** Only minimums of the "any" variant apply, since nothing but the id is known. */
    AspectAmounts minimums(String entity, AspectAmounts base) {
        var result = base.copy();
        for (var resolved : entries) {
            var entry = resolved.entry();
            if (entry.minimum() && entry.entity().equals(entity) && entry.variant().equals(EntityAspectRule.ANY)) result.merge(resolved.amounts());
        }
        return result;
    }
}
