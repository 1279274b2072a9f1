/*
 * Loads a bundled JSON table once and answers which registered items show a research stack written
 * in TC4 terms. decode builds two immutable maps, keyed by legacy item and metadata or by ore
 * name, and keeps only variants whose ids are registered. find looks a stack up. resolve picks the
 * variant for the current second and lays the stack's count and tag over it. A stack without an
 * entry falls back to its legacy id when that id is still an item.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.recipe.RecipeAspectData;

/**
 * Which modern items show a research stack named in TC4 terms: a legacy item and metadata, or an
 * ore dictionary name. The mod's bundled /data/thaumcraft/research_display_items.json reads
 * {"format": 1, "entries": [{"item": "minecraft:dye", "metadata": 4, "variants": ["minecraft:lapis_lazuli"]},
 * {"ore": "logWood", "variants": ["minecraft:oak_log", {"id": "minecraft:birch_log", "nbt": "{...}"}]}]};
 * metadata 32767 matches every metadata of the item. A stack with no entry shows its legacy item
 * when that id is still registered.
 */
public final class ResearchDisplayItems {
    private static final String BUNDLED = "/data/thaumcraft/research_display_items.json";
    /**
     * This is the metadata of the fallback lookup key, so an entry declared with it covers every
     * metadata of its item.
     */
    private static final int WILDCARD = 32767;
    /**
     * Set only after a successful read; a read that throws leaves it null, so the next call tries
     * again.
     */
    private static ResearchDisplayItems bundled;

    /** The items one stack cycles through, a second each; never empty. */
    public record Entry(List<ItemStack> variants) {
        /**
         * Only copies the list; decode skips variant lists that came out empty before building an
         * Entry.
         */
        public Entry { variants = List.copyOf(variants); }
    }

    private final Map<RecipeAspectData.Key, Entry> items;
    private final Map<String, Entry> ores;

    private ResearchDisplayItems(Map<RecipeAspectData.Key, Entry> items, Map<String, Entry> ores) {
        this.items = Map.copyOf(items);
        this.ores = Map.copyOf(ores);
    }

    /** Read once, on first use, after the item registry is complete. */
    public static synchronized ResearchDisplayItems bundled() {
        if (bundled != null) return bundled;
        // A missing resource fails with a NullPointerException naming the path, rather than with a
        // later parse error.
        try (var reader = new InputStreamReader(Objects.requireNonNull(ResearchDisplayItems.class.getResourceAsStream(BUNDLED), BUNDLED), StandardCharsets.UTF_8)) {
            bundled = decode(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bundled;
    }

    /**
     * Variants naming items that are not registered (another mod's, absent here) are left out, and
     * an entry left with none is dropped, so such stacks fall back to their legacy item.
     */
    static ResearchDisplayItems decode(JsonObject source) {
        // Only format 1 is accepted; a source without a format key fails here as well.
        if (source.get("format").getAsInt() != 1) throw new IllegalArgumentException("Unsupported research display item format");
        var items = new HashMap<RecipeAspectData.Key, Entry>();
        var ores = new HashMap<String, Entry>();
        for (JsonElement element : source.getAsJsonArray("entries")) {
            JsonObject entry = element.getAsJsonObject();
            var variants = new ArrayList<ItemStack>();
            for (JsonElement variant : entry.getAsJsonArray("variants")) variant(variant).ifPresent(variants::add);
            if (variants.isEmpty()) continue;
            var value = new Entry(variants);
            // An entry with "ore" is keyed by the ore name and ignores "item"; otherwise metadata
            // defaults to 0. put hands back any earlier entry under the same key, and that is how
            // duplicates are found.
            var previous = entry.has("ore") ? ores.put(entry.get("ore").getAsString(), value)
                    : items.put(new RecipeAspectData.Key(entry.get("item").getAsString(), entry.has("metadata") ? entry.get("metadata").getAsInt() : 0), value);
            // Duplicates are caught only among entries that kept a variant, because one whose
            // variants all dropped out was already skipped.
            if (previous != null) throw new IllegalArgumentException("Duplicate research display item " + entry);
        }
        return new ResearchDisplayItems(items, ores);
    }

    private static Optional<ItemStack> variant(JsonElement source) {
        // A variant is either a bare id string or an object with "id" and an optional "nbt" text.
        String id = source.isJsonPrimitive() ? source.getAsString() : source.getAsJsonObject().get("id").getAsString();
        Optional<ItemStack> stack = item(id);
        // The nbt text is parsed only for a registered item, then set on its new stack.
        if (stack.isPresent() && source.isJsonObject() && source.getAsJsonObject().has("nbt"))
            stack.get().m_41751_(LegacyStackNbt.read(source.getAsJsonObject().get("nbt").getAsString()));
        return stack;
    }

    private static Optional<ItemStack> item(String id) {
        // An id that yields a null location counts as unregistered, so a malformed id drops its
        // variant instead of failing the load.
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null || !ForgeRegistries.ITEMS.containsKey(location) ? Optional.empty()
                : Optional.of(new ItemStack(ForgeRegistries.ITEMS.getValue(location)));
    }

    /** An ore stack is looked up by its ore name, any other by item and metadata, then by item alone. */
    public Optional<Entry> find(ResearchDefinition.Stack stack) {
        // Ore stacks never fall back to item lookups. A stack for an item with metadata 4 tries
        // the key (item, 4) first, then (item, 32767).
        if (stack.ore().isPresent()) return Optional.ofNullable(ores.get(stack.ore().get()));
        Entry exact = items.get(stack.key());
        return Optional.ofNullable(exact != null ? exact : items.get(new RecipeAspectData.Key(stack.key().item(), WILDCARD)));
    }

    /**
     * The item to show at time (milliseconds), with the stack's count and its tag laid over the
     * variant's. Empty when nothing shows the stack.
     */
    public Optional<ItemStack> resolve(ResearchDefinition.Stack stack, long time) {
        Optional<ItemStack> shown = find(stack)
                .map(entry -> entry.variants().get((int) Math.floorMod(time / 1000L, (long) entry.variants().size())).m_41777_())
                .or(() -> stack.ore().isPresent() ? Optional.empty() : item(stack.key().item()));
        shown.ifPresent(result -> {
            result.m_41764_(stack.count());
            stack.tag().ifPresent(tag -> {
                CompoundTag target = result.m_41784_();
                // Each top-level key of the stack's tag overwrites the same key on the variant;
                // keys that only the variant has are kept.
                for (String key : tag.m_128431_()) target.m_128365_(key, tag.m_128423_(key).m_6426_());
            });
        });
        return shown;
    }
}
