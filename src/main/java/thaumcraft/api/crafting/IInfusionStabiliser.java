/*
 * Implemented by blocks or block entities that steady an infusion; canStabiliseInfusion gets the
 * level and position, so each placement can answer for itself.
 */
package thaumcraft.api.crafting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * A block, or a block entity, that steadies an infusion altar standing within 12 blocks of the
 * matrix (InfusionLayout counts it as a stabiliser).
 */
public interface IInfusionStabiliser {
    boolean canStabiliseInfusion(Level level, BlockPos pos);
}
