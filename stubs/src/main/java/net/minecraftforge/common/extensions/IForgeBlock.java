// Stand-in for Forge's IForgeBlock (host): Forge's per-block hooks: fire, which nothing lights in the stand-in world, and which plants a block sustains.
package net.minecraftforge.common.extensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface IForgeBlock {
    /** How readily fire takes the block; the game's own blocks read the fire block's table, which the stand-in does not have. */
    default int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return 0; }

    /** How much the block adds to a nearby enchanting table's power: one for a block of the enchantment power provider tag. */
    default float getEnchantPowerBonus(BlockState state, net.minecraft.world.level.LevelReader level, BlockPos pos) { return state.m_204336_(net.minecraft.tags.BlockTags.f_278384_) ? 1 : 0; }

    /** How fast fire spreads from the block; see getFlammability. */
    default int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return 0; }

    /** Whether the plant may grow on this block: a bush asks its own rule (dirt and farmland for saplings). */
    default boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction facing, net.minecraftforge.common.IPlantable plantable) {
        // Only bushes are asked here. Forge's also checks the plant first, letting cactus and
        // sugar cane onto their own ground, and then judges by plant type.
        return plantable instanceof net.minecraft.world.level.block.BushBlock bush && bush.mayPlaceOn(state, level, pos);
    }
}
