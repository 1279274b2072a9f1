/*
 * Adds an overworld TerraBlender region that copies the vanilla overworld biome layout and swaps
 * Biomes.f_48205_ for the mod's biome. The weight passed to the super constructor is only the
 * starting value. getWeight returns the field, which configureWeight can change before the next
 * layout is built.
 */
package vellenix.content;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

import terrablender.api.Region;
import terrablender.api.RegionType;

/**
 * An overworld TerraBlender region that is the vanilla layout with the forest climate given to one
 * of the mod's biomes. Its weight can change between worlds (NaturalBiomePlacement.starting).
 */
public class ThaumcraftBiomeRegion extends Region {
    private final ResourceKey<Biome> biome;
    /**
     * volatile, so a value set by configureWeight is seen by whichever thread next calls
     * getWeight.
     */
    private volatile int weight;

    public ThaumcraftBiomeRegion(ResourceKey<Biome> biome, int weight) {
        // The biome's resource location also names the region.
        super(biome.m_135782_(), RegionType.OVERWORLD, weight);
        this.biome = biome;
        this.weight = weight;
    }

    /** The weight the next world's layout is built with, capped to 0..10000 as the config promises. */
    public void configureWeight(int weight) {
        // Out-of-range values are clamped, not rejected: -5 becomes 0 and 20000 becomes 10000.
        this.weight = Math.max(0, Math.min(10000, weight));
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {
        addModifiedVanillaOverworldBiomes(mapper, builder -> builder.replaceBiome(Biomes.f_48205_, biome));
    }
}
