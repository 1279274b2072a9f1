// Stand-in for TerraBlender's ModifiedVanillaOverworldBuilder (host): which vanilla biomes a region's copy of the overworld layout replaces.
package terrablender.api;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;

public class ModifiedVanillaOverworldBuilder {
    private final Map<ResourceKey<Biome>, ResourceKey<Biome>> replacements = new LinkedHashMap<>();

    /** Wherever the vanilla layout places the first biome, the region places the second. */
    public void replaceBiome(ResourceKey<Biome> original, ResourceKey<Biome> replacement) { replacements.put(original, replacement); }

    Map<ResourceKey<Biome>, ResourceKey<Biome>> replacements() { return Map.copyOf(replacements); }
}
