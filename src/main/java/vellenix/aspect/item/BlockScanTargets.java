/*
 * Loads block_scan_targets data on every datapack reload, validates it into a BlockScanMapping,
 * and serves it to scan code until the server stops. target turns a live BlockState into its block
 * id and sorted property names to pick a target. hash and aspects then give that target's TC4 scan
 * hash and its aspects: the legacy key is preferred for identity, and the modern item for aspects.
 * Lookups before the first reload throw.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspects;
import vellenix.aspect.sync.ServerAspectData;

/**
 * Server-side holder of the block_scan_targets data, read from
 * {"format": 1, "rules": [{"block": "minecraft:flower_pot", "properties": {"lit": "true"},
 * "item": "minecraft:flower_pot", "legacy": "minecraft:flower_pot:0"}]}: each rule needs "block"
 * and at least one of "item" (a modern item id) and "legacy" (a TC4 key, id and metadata joined
 * by the last colon).
 */
public final class BlockScanTargets {
    /** Null until the first reload and again after the server stops. */
    private static volatile BlockScanMapping mapping;

    private BlockScanTargets() {}

    public static void addReloadListener(AddReloadListenerEvent event) {
        event.addListener(new Reload());
    }

    public static void stopped(ServerStoppedEvent event) {
        mapping = null;
    }

    /**
     * Rules naming a block or item that is not registered are dropped, so data for absent mods
     * loads without them. A malformed rule, or two rules for the same block and properties, fail
     * the whole set.
     */
    public static BlockScanMapping validatedMapping(TreeMap<ResourceLocation, JsonElement> files) {
        var targets = new ArrayList<BlockScanMapping.Target>();
        // Keys are the block id plus the text of the sorted property map, so {"a":"1","b":"2"} and
        // {"b":"2","a":"1"} count as the same target.
        var seen = new HashSet<String>();
        // The TreeMap walks files in resource-location order, so which duplicate gets reported
        // does not depend on load order.
        files.forEach((file, json) -> {
            JsonObject root = json.getAsJsonObject();
            if (!root.has("format") || root.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported block scan target format in " + file);
            for (var element : root.getAsJsonArray("rules")) {
                var row = element.getAsJsonObject();
                String block = id(row.get("block").getAsString());
                var properties = new TreeMap<String, String>();
                if (row.has("properties")) row.getAsJsonObject("properties").entrySet().forEach(e -> properties.put(e.getKey(), e.getValue().getAsString()));
                String item = row.has("item") ? id(row.get("item").getAsString()) : null;
                RecipeAspectData.Key legacy = row.has("legacy") ? legacyKey(row.get("legacy").getAsString()) : null;
                // The target is built before the registry check, so a rule that names neither an
                // item nor a legacy key fails even when its block is absent.
                var target = new BlockScanMapping.Target(block, properties, item, legacy);
                // A legacy key is never checked against a registry; only the block, and a modern
                // item if one is named, must exist.
                if (!ForgeRegistries.BLOCKS.containsKey(new ResourceLocation(block)) || item != null && !AspectRegistryTargets.item(item)) continue;
                // Only kept rules are tracked, so a duplicate of a dropped rule does not fail the
                // set.
                if (!seen.add(block + properties)) throw new IllegalArgumentException("Duplicate block scan target " + block + properties + " in " + file);
                targets.add(target);
            }
        });
        return new BlockScanMapping(targets);
    }

    /** Property name to value name, sorted by name. */
    public static Map<String, String> properties(BlockState state) {
        var result = new TreeMap<String, String>();
        // Each value is named by its own property, so the map holds text on both sides.
        state.m_61148_().forEach((property, value) -> result.put(property.m_61708_(), name(property, value)));
        return result;
    }

    /** The loaded mapping, for research guidance that asks which blocks a scan can name. */
    public static BlockScanMapping mapping() {
        var current = mapping;
        if (current == null) throw new IllegalStateException("Block scan targets have not loaded");
        return current;
    }

    public static Optional<BlockScanMapping.Target> target(BlockState state) {
        var current = mapping;
        if (current == null) throw new IllegalStateException("Block scan targets have not loaded");
        return current.resolve(ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(), properties(state));
    }

    /** The TC4 scan hash of the legacy key, else that of the modern item with no metadata. */
    public static int hash(BlockScanMapping.Target target) {
        // Without a legacy key the item id gets ":-1" appended, so "minecraft:flower_pot" hashes
        // the text "minecraft:flower_pot:-1".
        return target.legacyKey() != null ? LegacyItemMappings.identity().scanHash(target.legacyKey())
                : (target.modernItem() + ":-1").hashCode();
    }

    /**
     * The aspects of the modern item's stack when there is one, else the recipe object of the
     * legacy key's scan representative; the client replica picks the same way.
     */
    public static AspectAmounts aspects(BlockScanMapping.Target target) {
        // The modern item wins for aspects even when a legacy key gives the identity.
        if (target.modernItem() != null) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(target.modernItem()));
            // validatedMapping keeps only registered items, so the lookup finds the item; a stack
            // with no aspects gives an empty result.
            return ItemStackAspects.resolve(new ItemStack(item)).orElseGet(AspectAmounts::new);
        }
        AspectAmounts object = RecipeAspects.object(LegacyItemMappings.identity().scanKey(target.legacyKey()));
        // A key with no recipe object gives empty aspects rather than null.
        return object == null ? new AspectAmounts() : object;
    }

    /** A state only holds values of its own properties, so the cast cannot fail. */
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.m_6940_((T) value);
    }

    /** Ids are compared as text, so they must already be in normal form. */
    private static String id(String text) {
        var parsed = ResourceLocation.m_135820_(text);
        // Text is refused unless parsing it and printing it back gives exactly the same text.
        if (parsed == null || !parsed.toString().equals(text)) throw new IllegalArgumentException("Invalid id " + text);
        return text;
    }

    /** Legacy ids keep their TC4 spelling, so only the metadata is parsed. */
    private static RecipeAspectData.Key legacyKey(String text) {
        // The last colon splits the id from the metadata: "minecraft:wool:14" gives the id
        // "minecraft:wool" and metadata 14.
        int colon = text.lastIndexOf(':');
        // A colon in first or last place, or no colon at all, leaves an empty part and is refused.
        if (colon <= 0 || colon == text.length() - 1) throw new IllegalArgumentException("Invalid legacy key " + text);
        // Metadata that is not a number throws NumberFormatException, which fails the whole set.
        int metadata = Integer.parseInt(text.substring(colon + 1));
        // Only 0 to 32767, the non-negative range of a short, is accepted.
        if (metadata < 0 || metadata > 32767) throw new IllegalArgumentException("Invalid legacy metadata " + text);
        return new RecipeAspectData.Key(text.substring(0, colon), metadata);
    }

    private static class Reload extends SimpleJsonResourceReloadListener {
        Reload() {
            super(new Gson(), "block_scan_targets");
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
            // Validated before anything is replaced, so a failure leaves the previous mapping.
            var loaded = validatedMapping(new TreeMap<>(files));
            // A volatile write, so readers see either the old mapping or the new one whole.
            mapping = loaded;
            // The raw files are passed on only after validation has succeeded.
            ServerAspectData.capture("block_scan_targets", files);
            VelleNix.LOGGER.info("Loaded block scan targets from {} files", files.size());
        }
    }
}
