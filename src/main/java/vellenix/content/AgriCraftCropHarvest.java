/*
 * Answers golem crop questions for AgriCraft blocks by passing them to ModernCropHarvest. It gives
 * an empty Optional for every other block, so the caller moves on to its next rule.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import thaumcraft.api.golems.GolemCropRegistry;

/**
 * AgriCraft's crops, when AgriCraft is installed. Its plants are picked by a right click, which
 * leaves the crop sticks standing, so they are judged by their age properties and harvested by
 * use. An empty answer means the block is not AgriCraft's, and the other rules decide.
 */
final class AgriCraftCropHarvest {
	/**
	 * Read once when the class loads; when AgriCraft is absent, no registry lookup is made.
	 */
	private static final boolean LOADED = ModList.get().isLoaded("agricraft");

	private AgriCraftCropHarvest() {}

	static Optional<Boolean> mature(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		// Maturity is read from the block state at the position, as ModernCropHarvest judges it.
		return agricraft(state) ? Optional.of(ModernCropHarvest.mature(state)) : Optional.empty();
	}

	static Optional<Boolean> harvest(GolemCropRegistry.Context context) {
		// Judged on the context's original state, and picked through ModernCropHarvest.pick.
		return agricraft(context.original()) ? Optional.of(ModernCropHarvest.pick(context)) : Optional.empty();
	}

	private static boolean agricraft(BlockState state) {
		if (!LOADED) return false;
		ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
		// Every block in the agricraft namespace counts, and an unregistered block never does.
		return id != null && id.m_135827_().equals("agricraft");
	}
}
