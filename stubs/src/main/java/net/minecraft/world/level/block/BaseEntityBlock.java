// Stand-in for Minecraft's BaseEntityBlock (host): a block that keeps a block entity and is drawn by it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseEntityBlock extends Block implements EntityBlock {
    protected BaseEntityBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** triggerEvent: a block event goes on to the block entity at the position. */
    @Override public boolean m_8133_(BlockState state, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, int id, int data) {
        net.minecraft.world.level.block.entity.BlockEntity entity = level.m_7702_(pos);
        return entity != null && entity.m_7531_(id, data);
    }

    /** createTickerHelper: the ticker when the block entity is of the expected type, else none. */
    @SuppressWarnings("unchecked")
    protected static <E extends net.minecraft.world.level.block.entity.BlockEntity, A extends net.minecraft.world.level.block.entity.BlockEntity> net.minecraft.world.level.block.entity.BlockEntityTicker<A> m_152132_(
            net.minecraft.world.level.block.entity.BlockEntityType<A> type, net.minecraft.world.level.block.entity.BlockEntityType<E> expected, net.minecraft.world.level.block.entity.BlockEntityTicker<? super E> ticker) {
        return expected == type ? (net.minecraft.world.level.block.entity.BlockEntityTicker<A>) ticker : null;
    }

    /** The block entity's renderer draws such a block, unless the block says otherwise. */
    public RenderShape m_7514_(BlockState state) { return RenderShape.INVISIBLE; } // getRenderShape
}
