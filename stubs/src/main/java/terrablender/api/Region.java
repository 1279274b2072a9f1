// Stand-in for TerraBlender's Region (host): a named set of biome placements that competes with the others for areas of the world by weight.
package terrablender.api;

import com.mojang.datafixers.util.Pair;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;

public abstract class Region {
    private final ResourceLocation name;
    private final RegionType type;
    private final int weight;

    public Region(ResourceLocation name, RegionType type, int weight) {
        this.name = name;
        this.type = type;
        this.weight = weight;
    }

    public ResourceLocation getName() { return name; }
    public RegionType getType() { return type; }
    public int getWeight() { return weight; }

    /** The region's biomes at their climate points; the generator asks it when building a world's layout. */
    public void addBiomes(Registry<Biome> registry, Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper) {}

    /**
     * The vanilla overworld layout with the builder's replacements: each vanilla point is handed
     * on with its biome, replaced where the builder says. The stand-in has no vanilla climate
     * table (it generates no terrain), so there are no points to hand on; the builder's
     * replacements stay with the region.
     */
    protected void addModifiedVanillaOverworldBiomes(Consumer<Pair<Climate.ParameterPoint, ResourceKey<Biome>>> mapper, Consumer<ModifiedVanillaOverworldBuilder> onModify) {
        ModifiedVanillaOverworldBuilder builder = new ModifiedVanillaOverworldBuilder();
        onModify.accept(builder);
        replacements = builder;
    }

    private ModifiedVanillaOverworldBuilder replacements = new ModifiedVanillaOverworldBuilder();

    /** Host side: the vanilla biomes this region replaces, and with what. */
    public java.util.Map<ResourceKey<Biome>, ResourceKey<Biome>> replacements() { return replacements.replacements(); }
}
