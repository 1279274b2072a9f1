/*
 * Maps a biome holder to a Profile whose single flag is true for the mod's magical forest key or
 * for any biome in the forge:is_magical tag. The tag key is built once and shared, and the class
 * has no instances.
 */
package vellenix.content;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/** How the old biome types read a biome: here, whether it counts as magical. */
public final class LegacyBiomeProfiles {
    /** Forge's tag for the old MAGICAL biome type, which datapacks and other mods add biomes to. */
    private static final TagKey<Biome> MAGICAL = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("forge", "is_magical"));

    /** What the mod's features read from a biome. */
    public record Profile(boolean magical) {}

    private LegacyBiomeProfiles() {}

    /** The magical forest is magical whether or not a datapack tags it; any biome in forge:is_magical is too. */
    public static Profile get(Holder<Biome> biome) {
        return new Profile(biome.m_203565_(TCBiomes.MAGICAL_FOREST) || biome.m_203656_(MAGICAL));
    }
}
