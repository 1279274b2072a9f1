/*
 * Saves three biome JSONs and the three files that place the natural aura feature, all into the
 * data pack through ResourceFiles.data, and returns one future that joins them. The biomes share
 * the sky and water fog colours and the same climate; they differ only in fog, water and plant
 * colours and an optional vegetal feature. The aura's configured feature, placed feature and biome
 * modifier all use the aura's registry id. That id serves as both file name and reference, so the
 * modifier names the placed feature and the placed feature names the configured one.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

import vellenix.content.TCBiomes;
import vellenix.content.TCWorldgen;

/**
 * The mod's biomes (TCBiomes) as worldgen/biome JSON, and the natural aura feature that the biome
 * modifier adds to every overworld biome (configured and placed feature, forge/biome_modifier).
 */
public class TCBiomeProvider implements DataProvider {
    /** The biome features' steps, in GenerationStep.Decoration order; trees go in vegetal decoration. */
    private static final int STEPS = 11, VEGETAL_DECORATION = 9;
    private static final int SKY = 0x78A7FF, WATER_FOG = 0x050533;

    private final PackOutput output;

    public TCBiomeProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft biomes"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        List<CompletableFuture<?>> files = new ArrayList<>();
        // TC4's colours: the eerie biome grey and dim, the magical forest bright green, tainted land purple.
        biome(files, cache, TCBiomes.EERIE, 0x404040, 0x323232, 0x6A7039, null);
        biome(files, cache, TCBiomes.MAGICAL_FOREST, 0xC0D8FF, 0x2E535F, 0x55FF55, TreeFeatureProvider.FOREST_TREE);
        biome(files, cache, TCBiomes.TAINTED_LAND, 0xA080A0, 0x990097, 0x6D4189, null);

        ResourceLocation aura = TCWorldgen.NATURAL_AURA.getId();
        // The configured feature's type is the same id as the registered feature, with an empty
        // config object.
        JsonObject configured = ResourceFiles.property("type", aura.toString());
        configured.add("config", new JsonObject());
        ResourceFiles.data(files, cache, output, "worldgen/configured_feature", aura, configured);
        JsonObject placed = ResourceFiles.property("feature", aura.toString());
        // An empty placement list means no placement modifiers are applied to the feature.
        placed.add("placement", new JsonArray());
        ResourceFiles.data(files, cache, output, "worldgen/placed_feature", aura, placed);
        JsonObject modifier = ResourceFiles.property("type", "forge:add_features");
        // The modifier targets the overworld biome tag, not just the mod's biomes, and inserts the
        // feature at the top_layer_modification step.
        modifier.addProperty("biomes", "#minecraft:is_overworld");
        modifier.addProperty("features", aura.toString());
        modifier.addProperty("step", "top_layer_modification");
        ResourceFiles.data(files, cache, output, "forge/biome_modifier", aura, modifier);
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }

    /** A biome of TC4's climate (warm, wet) with its own fog, water and plant colours; vegetal names its one placed feature, if any. */
    private void biome(List<CompletableFuture<?>> files, CachedOutput cache, ResourceKey<Biome> key, int fog, int water, int plants, ResourceLocation vegetal) {
        JsonObject effects = new JsonObject();
        effects.addProperty("sky_color", SKY);
        effects.addProperty("fog_color", fog);
        effects.addProperty("water_color", water);
        effects.addProperty("water_fog_color", WATER_FOG);
        effects.addProperty("foliage_color", plants);
        effects.addProperty("grass_color", plants);
        JsonArray features = new JsonArray();
        // One list is written per step, so each list's index is its step. For the magical forest
        // the tree feature lands at index 9 and the other ten lists stay empty.
        for (int step = 0; step < STEPS; step++) {
            JsonArray placed = new JsonArray();
            if (step == VEGETAL_DECORATION && vegetal != null) placed.add(vegetal.toString());
            features.add(placed);
        }
        JsonObject json = new JsonObject();
        json.addProperty("has_precipitation", true);
        // Temperature 0.7 and downfall 0.8 are the same for every biome here; only effects and the
        // vegetal feature vary.
        json.addProperty("temperature", 0.7);
        json.addProperty("downfall", 0.8);
        json.add("effects", effects);
        // Spawners, spawn costs and carvers are written as empty objects, so these files list no
        // mob spawns and no carvers.
        json.add("spawners", new JsonObject());
        json.add("spawn_costs", new JsonObject());
        json.add("carvers", new JsonObject());
        json.add("features", features);
        // Saved under worldgen/biome at the biome key's location.
        ResourceFiles.data(files, cache, output, "worldgen/biome", key.m_135782_(), json);
    }
}
