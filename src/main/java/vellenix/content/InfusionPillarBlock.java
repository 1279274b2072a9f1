/*
 * Models one half of a two-block pillar, with upper choosing which half. Only the non-upper half
 * creates an InfusionPillarBlockEntity and uses the ENTITYBLOCK_ANIMATED render shape; the upper
 * half renders INVISIBLE. Each half watches the neighbour picked by upper. When that neighbour
 * reports a change, the half schedules itself, and in its m_213897_ callback it removes itself
 * with drops if the block from partner() is no longer at that spot.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import vellenix.client.ClientFocusEffects;

public class InfusionPillarBlock extends BaseEntityBlock
{
    /**
     * Fixed per instance; selects the shape, render mode, block entity and neighbour offset this
     * half uses.
     */
    private final boolean upper;

    public InfusionPillarBlock(boolean upper)
    {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 15.0F).m_60999_().m_60955_());
        this.upper = upper;
    }

    @Override public RenderShape m_7514_(BlockState state)
    {
        return upper ? RenderShape.INVISIBLE : RenderShape.ENTITYBLOCK_ANIMATED;
    }
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state)
    {
        return upper ? null : new InfusionPillarBlockEntity(pos, state);
    }
    @Override public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        // The upper half's box is shifted by -16 on y, one full cell, so it describes the region
        // of the cell beside it rather than its own.
        return Block.m_49796_(0, upper ? -16 : 0, 0, 16, upper ? -8 : 8, 16);
    }
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context)
    {
        return Shapes.m_83144_();
    }
    /**
     * Pairs the two TCArcane registry entries by identity; any other instance gets null, and every
     * caller treats null as unpaired and skips its check.
     */
    private Block partner()
    {
        if (this == TCArcane.INFUSION_PILLAR.get()) return TCArcane.INFUSION_PILLAR_TOP.get();
        if (this == TCArcane.INFUSION_PILLAR_TOP.get()) return TCArcane.INFUSION_PILLAR.get();
        return null;
    }

    @Override public void m_6861_(BlockState state, Level level, BlockPos pos, Block changed,
                                  BlockPos from, boolean moving)
    {
        // Reacts only to changes at the partner offset, and only when f_46443_ is clear; the check
        // is deferred one scheduled step instead of being done inside the neighbour update.
        if (!level.f_46443_ && from.equals(upper ? pos.m_7495_() : pos.m_7494_()) && partner() != null)
            level.m_186460_(pos, this, 1);
    }

    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random)
    {
        // The second argument true removes this half with drops once the partner offset no longer
        // holds the partner block, for example after the other half was broken.
        if (partner() != null && !level.m_8055_(upper ? pos.m_7495_() : pos.m_7494_()).m_60713_(partner()))
            level.m_46961_(pos, true);
    }

    @Override public void m_5707_(Level level, BlockPos pos, BlockState state,
                                  Player player)
    {
        // When the player's m_150110_().f_35937_ flag is set, the other half is removed directly
        // with false before super runs, so the pair goes together without waiting for the
        // scheduled check.
        if (!level.f_46443_ && player.m_150110_().f_35937_)
        {
            BlockPos other = upper ? pos.m_7495_() : pos.m_7494_();
            Block partner = partner();
            if (partner != null && level.m_8055_(other).m_60713_(partner))
                level.m_7471_(other, false);
        }

        super.m_5707_(level, pos, state, player);
    }

    @Override public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id,
                                     int data)
    {
        // Only event id 1 is handled here; every other id is passed to super.
        if (id != 1) return super.m_8133_(state, level, pos, id, data);

        if (level.f_46443_)
        {
            // Runs only where f_46443_ is set, the reverse of the guards on the world-changing
            // methods above; it plays the sparkle plus event 2001 keyed by the default state id of
            // Blocks.f_50222_.
            ClientFocusEffects.blockSparkle(level, pos, 0xB680FF);
            level.m_46796_(2001, pos, Block.m_49956_(Blocks.f_50222_.m_49966_()));
        }

        return true;
    }
}
