/*
 * Block for a mana pod that ages from 0 to 7 in its AGE state and survives only while the block
 * directly above is in the required tag. Each placed pod gets a ManaPodBlockEntity that stores its
 * aspect; the block itself holds no aspect data.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A mana pod hanging under a log; its block entity keeps the aspect its beans will carry. */
public class ManaPodBlock extends Block implements EntityBlock {
    /** Growth from 0 to 7; a pod at 7 is ripe. */
    public static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 7);

    public ManaPodBlock() {
        super(BlockBehaviour.Properties.m_284310_());
        // The default state has AGE 0, so a newly placed pod starts unripe.
        m_49959_(this.f_49792_.m_61090_().m_61124_(AGE, 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(AGE); } // createBlockStateDefinition

    /** A pod hangs from the block above, which must be a log. */
    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { // canSurvive
        // Only the block directly above is tested, against the tag alone, so any block in that tag
        // will hold a pod.
        return level.m_8055_(pos.m_7494_()).m_204336_(BlockTags.f_13106_);
    }

    /**
     * Each pod gets its own entity, which has no aspect until setAspect is called.
     */
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ManaPodBlockEntity(pos, state); } // newBlockEntity
}
