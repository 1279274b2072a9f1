/*
 * Wraps several tree generators as one worldgen feature type, where the Kind fixed at construction
 * decides which generator m_142674_ calls with the context's level, origin and random. FOREST_TREE
 * picks one of three generators at random and runs it through GenerationScopes.place under a
 * thaumcraft resource id.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

import thaumcraft.api.worldgen.GenerationScopes;

public class MagicalTreeFeature extends Feature<NoneFeatureConfiguration> {

	private final Kind kind;

	public enum Kind {
		GREATWOOD,
		NATURAL_GREATWOOD,
		SPIDER_GREATWOOD,
		SILVERWOOD,
		FOREST_SILVERWOOD,
		FOREST_OAK,
		FOREST_TREE
	}

	public MagicalTreeFeature(Kind kind) {
		super(NoneFeatureConfiguration.f_67815_);
		this.kind = kind;
	}

	@Override
	public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
		return switch (kind) {
			case GREATWOOD -> GreatwoodGrowth.grow(context.m_159774_(), context.m_159777_(), context.m_225041_());
			case NATURAL_GREATWOOD -> GreatwoodGrowth.natural(context.m_159774_(), context.m_159777_(), context.m_225041_());
			// Same generator as GREATWOOD, with the extra true argument.
			case SPIDER_GREATWOOD -> GreatwoodGrowth.grow(context.m_159774_(), context.m_159777_(), context.m_225041_(), true);
			// SILVERWOOD and FOREST_SILVERWOOD differ only in their integer arguments, 7 and 4
			// versus 8 and 5.
			case SILVERWOOD -> SilverwoodGrowth.natural(context.m_159774_(), context.m_159777_(), context.m_225041_(), 7, 4);
			case FOREST_SILVERWOOD -> SilverwoodGrowth.natural(context.m_159774_(), context.m_159777_(), context.m_225041_(), 8, 5);
			case FOREST_OAK -> new ForestOakGrowth().grow(context.m_159774_(), context.m_159777_(), context.m_225041_());
			case FOREST_TREE -> {
				RandomSource random = context.m_225041_();
				WorldGenLevel level = context.m_159774_();
				BlockPos pos = context.m_159777_();
				// The 14-bound draw is made first and the 10-bound draw only when it is nonzero,
				// so greatwood needs both outcomes and oak takes the rest; the chosen generator
				// keeps consuming the same random, so reordering these draws changes what gets
				// generated for a given seed.
				yield random.m_188503_(14) == 0 ?
						GenerationScopes.place(level, pos, ResourceLocation.parse("thaumcraft:forest_silverwood"),
								() -> SilverwoodGrowth.natural(context.m_159774_(), context.m_159777_(), random, 8, 5)) :
						random.m_188503_(10) == 0 ?
								GenerationScopes.place(level, pos, ResourceLocation.parse("thaumcraft:greatwood"),
										() -> GreatwoodGrowth.natural(context.m_159774_(), context.m_159777_(), random)) :
								GenerationScopes.place(level, pos, ResourceLocation.parse("thaumcraft:forest_oak"),
										() -> new ForestOakGrowth().grow(context.m_159774_(), context.m_159777_(), random));
			}
		};
	}
}
