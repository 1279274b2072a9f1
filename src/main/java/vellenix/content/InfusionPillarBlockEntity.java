/*
 * Gives the pillar's lower half a block entity of type INFUSION_PILLAR_ENTITY; it adds nothing
 * beyond its constructor.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Carries the animated model of an infusion pillar's lower half; it keeps no state of its own. */
public class InfusionPillarBlockEntity extends BlockEntity {
    public InfusionPillarBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.INFUSION_PILLAR_ENTITY.get(), pos, state);
    }
}
