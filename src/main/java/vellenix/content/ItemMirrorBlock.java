/*
 * Takes item entities that touch the block and hands them to its ItemMirrorBlockEntity's
 * transport, unless they are moving out along the block's FACING. Each block state holds a FACING
 * value, UP by default. The ticker passes ticks to the entity's tick, and only for the registered
 * mirror entity type. When the block is replaced by another block, the entity is told to drop its
 * link and its queued items, and only then does the base removal run.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;

/** The item mirror; FACING is the way its face looks, and items it lets out fly that way. */
public class ItemMirrorBlock extends BaseEntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    public ItemMirrorBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60910_());
        // The default state has FACING set to UP, so a mirror placed without any other state faces
        // up.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    /**
     * FACING has to be added here, or the constructor's default state would have no such property
     * to set.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING); } // createBlockStateDefinition

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ItemMirrorBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other entity type gets null and so is not ticked; the cast in the lambda relies on
        // this type check.
        return type == TCArcane.ITEM_MIRROR_ENTITY.get() ? (world, pos, blockState, mirror) -> ((ItemMirrorBlockEntity) mirror).tick() : null;
    }

    /**
     * An item dropped into the mirror goes through to the linked one. One moving out along the
     * mirror's facing is one the mirror has just let out, and is left to fly.
     */
    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Returns at once when level.f_46443_ is set, when the entity is not an item, or when the
        // block entity at pos is not a mirror.
        if (level.f_46443_ || !(entity instanceof ItemEntity item) || !(level.m_7702_(pos) instanceof ItemMirrorBlockEntity mirror)) return;
        Direction facing = state.m_61143_(FACING);
        Vec3 motion = item.m_20184_();
        // The dot product of the item's motion and the facing's unit step. For facing UP (0,1,0),
        // motion (0.2,0.5,0) gives 0.5 > 0, so the item counts as just let out and is left alone.
        // Motion (0,-0.3,0) gives -0.3 and a still item gives 0, and both of those are
        // transported.
        if (motion.f_82479_ * facing.m_122429_() + motion.f_82480_ * facing.m_122430_() + motion.f_82481_ * facing.m_122431_() <= 0) mirror.transport(item);
    }

    /** A broken mirror lets its partner know and drops what was still waiting to come out. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Runs only when the replacement is a different block, not another state of this mirror
        // such as a FACING change. The entity is read before super runs the base removal.
        if (!replacement.m_60713_(this) && level.m_7702_(pos) instanceof ItemMirrorBlockEntity mirror) {
            mirror.invalidateLink();
            mirror.dropQueuedItems();
        }
        super.m_6810_(state, level, pos, replacement, moved);
    }
}
