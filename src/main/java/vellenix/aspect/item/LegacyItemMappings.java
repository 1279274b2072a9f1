/*
 * Loads every legacy_item_mappings JSON file on each server data reload through Reload. It merges
 * the files in key order into one Mapping, publishes it in the volatile loaded field, and passes
 * the raw files to ServerAspectData. identity() combines the current Mapping with
 * RecipeAspects.data() into a LegacyItemIdentity, cached in built until either input changes by
 * reference. Until the first reload, and after stopped clears both fields, identity() and
 * spawnEggs() throw IllegalStateException.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import vellenix.VelleNix;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.sync.ServerAspectData;

/**
 * Server-side holder of the legacy_item_mappings data: which TC4 key each modern item stands for,
 * the TC4 scan groups and the TC4 key of each modern spawn egg. Files read
 * {"format": 1, "items": {"minecraft:coal": {"item": "minecraft:coal", "metadata": 0}},
 * "groups": [{"item": "minecraft:wool", "metadata": 3, "representative": 0}],
 * "spawn_eggs": {"minecraft:pig_spawn_egg": {"item": "minecraft:spawn_egg", "metadata": 90}}},
 * keys written as the recipe data writes them (metadata defaults to 0); every section may be left out.
 */
public final class LegacyItemMappings {
    /** One decoded file, or the merge of all of them; the maps are unmodifiable. */
    public record Mapping(Map<String, RecipeAspectData.Key> items, Map<RecipeAspectData.Key, Integer> groups,
            Map<String, RecipeAspectData.Key> spawnEggs) {
        /**
         * Copies make the record immutable. Map.copyOf also throws on null keys or values.
         */
        public Mapping {
            items = Map.copyOf(items);
            groups = Map.copyOf(groups);
            spawnEggs = Map.copyOf(spawnEggs);
        }
    }

    /**
     * Stores the inputs alongside the identity so identity() can compare them by reference before
     * reusing it.
     */
    private record Built(Mapping mapping, RecipeAspectData recipes, LegacyItemIdentity identity) {}

    /** Null until the first reload and again after the server stops. */
    private static volatile Mapping loaded;
    private static volatile Built built;

    private LegacyItemMappings() {}

    public static void addReloadListener(AddReloadListenerEvent event) {
        // Reload is registered on every reload event, so each data reload rebuilds the mappings.
        event.addListener(new Reload());
    }

    public static void stopped(ServerStoppedEvent event) {
        // Both fields are cleared so a later server in the same process cannot see this one's
        // mappings.
        loaded = null;
        built = null;
    }

    /**
     * The same instance is returned while neither the mappings nor the recipe data change, so
     * sessions keyed on it by identity stay valid.
     */
    public static LegacyItemIdentity identity() {
        var mapping = current();
        var recipes = RecipeAspects.data();
        var snapshot = built;
        // This is a lock-free fast path. Comparison is by reference, so a reload with identical
        // content still builds a new identity, because the Mapping is a new object.
        if (snapshot != null && snapshot.mapping() == mapping && snapshot.recipes() == recipes) return snapshot.identity();
        synchronized (LegacyItemMappings.class) {
            snapshot = built;
            // The check is repeated under the lock so threads that race past the fast path build
            // only one instance.
            if (snapshot != null && snapshot.mapping() == mapping && snapshot.recipes() == recipes) return snapshot.identity();
            var identity = new LegacyItemIdentity(mapping.items(), mapping.groups(), recipes);
            built = new Built(mapping, recipes, identity);
            return identity;
        }
    }

    public static Map<String, RecipeAspectData.Key> spawnEggs() {
        return current().spawnEggs();
    }

    private static Mapping current() {
        var mapping = loaded;
        if (mapping == null) throw new IllegalStateException("Legacy item mappings have not loaded");
        return mapping;
    }

    public static Mapping decode(JsonElement json) {
        JsonObject root = json.getAsJsonObject();
        if (!root.has("format") || root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported legacy item mapping format");
        var items = new LinkedHashMap<String, RecipeAspectData.Key>();
        // Duplicate keys inside a single object cannot reach put. Duplicates across files are
        // caught by merge.
        if (root.has("items")) root.getAsJsonObject("items").entrySet().forEach(entry -> put(items, modernId(entry.getKey()), key(entry.getValue().getAsJsonObject())));
        var groups = new LinkedHashMap<RecipeAspectData.Key, Integer>();
        if (root.has("groups")) for (var element : root.getAsJsonArray("groups")) {
            var row = element.getAsJsonObject();
            // A group row holds its key's item and metadata plus a representative, which must pass
            // the same range check as any metadata.
            put(groups, key(row), metadata(row.get("representative").getAsBigDecimal().intValueExact()));
        }
        var eggs = new LinkedHashMap<String, RecipeAspectData.Key>();
        // Spawn egg entries follow the same id checks and key form as "items".
        if (root.has("spawn_eggs")) root.getAsJsonObject("spawn_eggs").entrySet().forEach(entry -> put(eggs, modernId(entry.getKey()), key(entry.getValue().getAsJsonObject())));
        return new Mapping(items, groups, eggs);
    }

    /** Modern ids are compared as strings elsewhere, so they must already be in normal form. */
    private static String modernId(String id) {
        // The id must come back unchanged from parsing. Any id that parsing rejects or rewrites
        // throws.
        var parsed = ResourceLocation.m_135820_(id);
        if (parsed == null || !parsed.toString().equals(id)) throw new IllegalArgumentException("Invalid item id " + id);
        return id;
    }

    /** Legacy ids keep their TC4 spelling ("Thaumcraft:WandCasting"), so they are not parsed as ids. */
    private static RecipeAspectData.Key key(JsonObject object) {
        String item = object.get("item").getAsString();
        if (item.isEmpty()) throw new IllegalArgumentException("Empty legacy item id");
        // Missing metadata means 0. A fractional value throws through intValueExact.
        return new RecipeAspectData.Key(item, metadata(object.has("metadata") ? object.get("metadata").getAsBigDecimal().intValueExact() : 0));
    }

    private static int metadata(int value) {
        // 32767 itself is allowed; LegacyItemIdentity treats it as the wildcard.
        if (value < 0 || value > 32767) throw new IllegalArgumentException("Invalid legacy metadata " + value);
        return value;
    }

    private static <K, V> void put(Map<K, V> into, K key, V value) {
        // A non-null result from putIfAbsent means the key was already present. Values here are
        // never null.
        if (into.putIfAbsent(key, value) != null) throw new IllegalArgumentException("Duplicate legacy item mapping " + key);
    }

    /** Two files naming the same item, group or egg reject the reload, as the client replica does. */
    private static <K, V> void merge(Map<K, V> into, Map<K, V> from) {
        from.forEach((key, value) -> put(into, key, value));
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() {
            super(new Gson(), "legacy_item_mappings");
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Fresh maps are used each reload, so entries from files that have since been removed
            // do not carry over.
            var items = new LinkedHashMap<String, RecipeAspectData.Key>();
            var groups = new LinkedHashMap<RecipeAspectData.Key, Integer>();
            var eggs = new LinkedHashMap<String, RecipeAspectData.Key>();
            // Key order, so a duplicate is reported against the same file on every load. A failure
            // leaves the previous mappings in place.
            files.entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(entry -> {
                // A malformed file or a duplicate throws out of the loop before loaded is
                // assigned.
                var mapping = decode(entry.getValue());
                merge(items, mapping.items());
                merge(groups, mapping.groups());
                merge(eggs, mapping.spawnEggs());
            });
            // The mappings are published only once every file has merged, so readers never see a
            // partial set.
            loaded = new Mapping(items, groups, eggs);
            // The raw files are handed to ServerAspectData under this directory name.
            ServerAspectData.capture("legacy_item_mappings", files);
            VelleNix.LOGGER.info("Loaded {} legacy item mappings, {} scan groups and {} spawn eggs",
                    items.size(), groups.size(), eggs.size());
        }
    }
}
