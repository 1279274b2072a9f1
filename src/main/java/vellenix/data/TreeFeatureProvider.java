/*
 * Writes the forest tree as two JSON data files under one shared id. One is a configured feature
 * whose type is the mod's forest tree feature, with an empty config. The other is a placed feature
 * that points at that id and carries the placement chain. Both writes are collected into a list,
 * and the run completes when every one of them does.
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
import net.minecraft.resources.ResourceLocation;

import vellenix.content.TCWorldgen;

/**
 * The magical forest's trees as configured and placed features: six tries a chunk of the forest
 * mix (TCWorldgen.FOREST_TREE), each on the ocean-floor surface and only inside that biome.
 */
public class TreeFeatureProvider implements DataProvider {
    /** The placed feature's id, which the magical forest biome lists (TCBiomeProvider). */
    static final ResourceLocation FOREST_TREE = TCWorldgen.FOREST_TREE.getId();

    private final PackOutput output;

    public TreeFeatureProvider(PackOutput output) {
        this.output = output;
    }

    @Override public String m_6055_() { return "Thaumcraft tree features"; }

    @Override public CompletableFuture<?> m_213708_(CachedOutput cache) {
        // The configured feature's "type" and the placed feature's "feature" are the same id, so
        // both files get the same name and the placed one refers to the configured one.
        JsonObject configured = ResourceFiles.property("type", TCWorldgen.FOREST_TREE.getId().toString());
        configured.add("config", new JsonObject());
        JsonObject count = ResourceFiles.property("type", "minecraft:count");
        count.addProperty("count", 6);
        JsonObject heightmap = ResourceFiles.property("type", "minecraft:heightmap");
        heightmap.addProperty("heightmap", "OCEAN_FLOOR");
        // Placement modifiers apply in array order. Count makes 6 positions, in_square spreads
        // each across the chunk, heightmap lifts it to the ocean-floor surface, and the biome
        // filter drops any position whose biome does not list this feature.
        JsonArray placement = ResourceFiles.array(count, ResourceFiles.property("type", "minecraft:in_square"), heightmap, ResourceFiles.property("type", "minecraft:biome"));
        JsonObject placed = ResourceFiles.property("feature", FOREST_TREE.toString());
        placed.add("placement", placement);
        List<CompletableFuture<?>> files = new ArrayList<>();
        ResourceFiles.data(files, cache, output, "worldgen/configured_feature", FOREST_TREE, configured);
        ResourceFiles.data(files, cache, output, "worldgen/placed_feature", FOREST_TREE, placed);
        // allOf completes once every collected write has finished, and completes exceptionally if
        // any one of them fails.
        return CompletableFuture.allOf(files.toArray(CompletableFuture[]::new));
    }
}
