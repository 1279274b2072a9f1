/*
 * Writes one fixed table mapping legacy item ids and ore dictionary names to modern item ids, as a
 * single file at data/thaumcraft/research_display_items.json. entry() builds each row, and the run
 * method wraps the rows under format 1 and writes them through the cache.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

/**
 * data/thaumcraft/research_display_items.json: the modern items shown for a research stack named
 * in TC4 terms, where the legacy id is gone (fireworks) or was an ore dictionary name.
 */
public class ResearchDisplayItemsProvider implements DataProvider {
    private final PackOutput output;

    public ResearchDisplayItemsProvider(PackOutput output) { this.output = output; }

    @Override public String m_6055_() { return "Thaumcraft research display items"; }

    /**
     * Each row's variants list holds exactly one modern id; the legacy name sits under a field
     * named by its kind.
     */
    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        var entries = new JsonArray();
        entries.add(entry("item", "minecraft:fireworks", "minecraft:firework_rocket"));
        entries.add(entry("item", "minecraft:firework_charge", "minecraft:firework_star"));
        entries.add(entry("ore", "ingotIron", "minecraft:iron_ingot"));
        entries.add(entry("ore", "ingotGold", "minecraft:gold_ingot"));
        entries.add(entry("ore", "gemDiamond", "minecraft:diamond"));
        var root = new JsonObject();
        root.addProperty("format", 1);
        root.add("entries", entries);
        // A single file at the data root, read from the classpath rather than through the packs.
        return DataProvider.m_253162_(cache, root, output.m_247566_(PackOutput.Target.DATA_PACK)
                .resolve("thaumcraft").resolve("research_display_items.json"));
    }

    /** kind "item" names a legacy item (metadata left at 0), "ore" an ore dictionary name. */
    private static JsonObject entry(String kind, String name, String... variants) {
        var entry = new JsonObject();
        // The kind string is the field name itself, so each row holds either "item" or "ore",
        // never both. Called with no variants, the list is written empty.
        entry.addProperty(kind, name);
        var list = new JsonArray();
        for (String variant : variants) list.add(variant);
        entry.add("variants", list);
        return entry;
    }
}
