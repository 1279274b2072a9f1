// Stand-in for Forge's IPlantable (host): a plant that asks the block below whether it may grow there.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Forge's interface also has getPlantType; this one has only getPlant.
 */
public interface IPlantable {
    /** The plant's state as it would stand at the position. */
    BlockState getPlant(BlockGetter level, BlockPos pos);
}
