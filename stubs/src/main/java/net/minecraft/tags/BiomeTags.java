// Stand-in for Minecraft's BiomeTags (host): biome tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public final class BiomeTags {
    public static final TagKey<Biome> f_207609_ = create("is_taiga"); // IS_TAIGA
    public static final TagKey<Biome> f_207610_ = create("is_jungle"); // IS_JUNGLE
    public static final TagKey<Biome> f_207611_ = create("is_forest"); // IS_FOREST
    public static final TagKey<Biome> f_207612_ = create("is_nether"); // IS_NETHER

    private BiomeTags() {}

    /** Host side: vanilla's members of these tags among the biomes the stand-in has (Biomes.vanilla()). */
    public static java.util.Map<TagKey<Biome>, java.util.List<net.minecraft.resources.ResourceKey<Biome>>> vanilla() {
        return java.util.Map.of(f_207609_, java.util.List.of(Biomes.f_48206_), f_207610_, java.util.List.of(Biomes.f_48222_),
                f_207611_, java.util.List.of(Biomes.f_48205_),
                f_207612_, java.util.List.of(Biomes.f_48209_, Biomes.f_48199_, Biomes.f_48200_, Biomes.f_48201_, Biomes.f_48175_));
    }

    private static TagKey<Biome> create(String name) { return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation(name)); }
}
