/*
 * Answers identity questions about legacy keys using three inputs fixed at construction. These are
 * a map from modern ids to legacy keys, a map from grouped legacy keys to representative metadata,
 * and recipe data whose item properties decide whether metadata counts. scanKey is the base step,
 * and canonicalKey and scanHash both build on it. With null recipe data, metadata always counts.
 */
package vellenix.aspect.item;

import java.util.Map;

import vellenix.aspect.recipe.RecipeAspectData;

/**
 * Links modern item ids to their TC4 id:metadata keys. Groups send several metadata values of one
 * legacy item to a representative metadata, so they scan and resolve as one object.
 */
public class LegacyItemIdentity {
    /** TC4 metadata wildcard: any metadata of the item. */
    private static final int WILDCARD = 32767;
    private final Map<String, RecipeAspectData.Key> items;
    private final Map<RecipeAspectData.Key, Integer> groups;
    private final RecipeAspectData recipes;

    public LegacyItemIdentity(Map<String, RecipeAspectData.Key> items, Map<RecipeAspectData.Key, Integer> groups, RecipeAspectData recipes) {
        // Immutable copies are taken, so the maps cannot change after construction.
        this.items = Map.copyOf(items);
        this.groups = Map.copyOf(groups);
        this.recipes = recipes;
    }

    /** Modern id to legacy key; unmodifiable. */
    public Map<String, RecipeAspectData.Key> items() {
        return items;
    }

    public RecipeAspectData.Key recipeKey(String modernId) {
        return items.get(modernId);
    }

    /** The group's representative, or the key itself when it belongs to no group. */
    public RecipeAspectData.Key scanKey(RecipeAspectData.Key key) {
        Integer representative = groups.get(key);
        // Only the metadata is replaced. For example, a group entry wool:3 → 0 turns wool:3 into
        // wool:0, while wool:5 without an entry stays wool:5.
        return representative == null ? key : new RecipeAspectData.Key(key.item(), representative);
    }

    /**
     * The key the recipe engine files the object under: the scan representative, or metadata
     * 32767 for an item the recipe data marks damageable or without subtypes, since the engine
     * shares one value across all metadata of such an item.
     */
    public RecipeAspectData.Key canonicalKey(RecipeAspectData.Key key) {
        var scan = scanKey(key);
        // For example, a grouped key wool:3 → 0 stays wool:0 when metadata counts. A damageable
        // sword:12 becomes sword:32767.
        return metadataIgnored(scan.item()) ? new RecipeAspectData.Key(scan.item(), WILDCARD) : scan;
    }

    /**
     * Spawn eggs use their own table. A filled map keeps its legacy item with the map number as
     * metadata, a negative number counting as 0. Anything else is the plain mapping, or null.
     */
    public RecipeAspectData.Key stackKey(String modernId, Integer mapId, Map<String, RecipeAspectData.Key> eggs) {
        var egg = eggs.get(modernId);
        if (egg != null) return egg;
        var key = items.get(modernId);
        // An unmapped id gives null. A mapped id without a map number gives the plain key.
        if (key == null || mapId == null) return key;
        // For example, map number -5 becomes metadata 0, and 7 becomes metadata 7.
        return new RecipeAspectData.Key(key.item(), Math.max(0, mapId));
    }

    /**
     * Hash of "item:metadata" for the scan representative, with metadata -1 where it does not
     * tell objects apart (damageable items, items without subtypes, the wildcard). Modern items
     * without a legacy key hash "id:-1" the same way.
     */
    public int scanHash(RecipeAspectData.Key key) {
        var scan = scanKey(key);
        // For example, a grouped wool:3 → 0 whose metadata counts hashes "wool:0". Damageable
        // sword:12 and wildcard sword:32767 both hash "sword:-1".
        int metadata = scan.metadata() == WILDCARD || metadataIgnored(scan.item()) ? -1 : scan.metadata();
        return (scan.item() + ":" + metadata).hashCode();
    }

    private boolean metadataIgnored(String legacyItem) {
        // Null recipe data, or an item the recipe data does not list, means metadata counts.
        var properties = recipes == null ? null : recipes.items().get(legacyItem);
        return properties != null && (properties.damageable() || !properties.hasSubtypes());
    }
}
