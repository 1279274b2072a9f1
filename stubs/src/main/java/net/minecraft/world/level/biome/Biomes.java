// Stand-in for Minecraft's Biomes (host): keys of the game's biomes that the mod names.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    public static final ResourceKey<Biome> f_48202_ = register("plains"); // PLAINS
    public static final ResourceKey<Biome> f_48203_ = register("desert"); // DESERT
    public static final ResourceKey<Biome> f_48205_ = register("forest"); // FOREST
    public static final ResourceKey<Biome> f_48206_ = register("taiga"); // TAIGA
    public static final ResourceKey<Biome> f_48209_ = register("nether_wastes"); // NETHER_WASTES
    public static final ResourceKey<Biome> f_48199_ = register("soul_sand_valley"); // SOUL_SAND_VALLEY
    public static final ResourceKey<Biome> f_48200_ = register("crimson_forest"); // CRIMSON_FOREST
    public static final ResourceKey<Biome> f_48201_ = register("warped_forest"); // WARPED_FOREST
    public static final ResourceKey<Biome> f_48175_ = register("basalt_deltas"); // BASALT_DELTAS
    public static final ResourceKey<Biome> f_48222_ = register("jungle"); // JUNGLE

    private Biomes() {}

    /** Host side: the game's biomes the stand-in has (it has no vanilla pack), each with its key. */
    public static java.util.List<ResourceKey<Biome>> vanilla() {
        // The game's Biomes holds many more keys than these ten.
        return java.util.List.of(f_48202_, f_48203_, f_48205_, f_48206_, f_48209_, f_48199_, f_48200_, f_48201_, f_48175_, f_48222_);
    }

    private static ResourceKey<Biome> register(String name) { return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name)); }
}
