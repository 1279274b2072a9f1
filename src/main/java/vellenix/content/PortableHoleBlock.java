/*
 * Block that temporarily replaces a block with passable space. open() checks the target, swaps in
 * this block, and hands the old state and the duration to a PortableHoleBlockEntity, whose
 * server-side tick later puts the old block back. Opening a hole where one already exists only
 * extends it, so a hole never stores another hole as the block to restore.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.config.TCConfig;

/**
 * An open portable hole: empty space that nothing collides with, unbreakable and dropping nothing,
 * until its block entity puts back the block it stands in for.
 */
public class PortableHoleBlock extends Block implements EntityBlock {
    /**
     * A destroy time of -1 makes it unbreakable and the very large resistance withstands
     * explosions; no collision and no occlusion let entities pass through and leave the space
     * unobstructed.
     */
    public PortableHoleBlock() { super(BlockBehaviour.Properties.m_284310_().m_60910_().m_60955_().m_222994_().m_60913_(-1.0F, 3600000.0F)); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new PortableHoleBlockEntity(pos, state); } // newBlockEntity

    /** Only the server closes holes; clients see the block come back. */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { // getTicker
        // Returning null on the client means no ticker runs there, so the timing is tracked only
        // on the server.
        return level.f_46443_ ? null : (tickLevel, pos, tickState, blockEntity) -> { if (blockEntity instanceof PortableHoleBlockEntity hole) hole.tick(); };
    }

    /**
     * Opens a hole at pos for that many ticks; opening one where a hole already is keeps it open at
     * least that long. Air (nothing to pass), unbreakable blocks, blocks with a block entity (whose
     * contents a hole could not keep), the blacklist tag's blocks and the server's portable hole blacklist stay;
     * false then.
     */
    public static boolean open(ServerLevel level, BlockPos pos, int ticks) {
        BlockState state = level.m_8055_(pos);
        // Checked first so that a hole never records another hole as its stored block.
        if (state.m_60734_() instanceof PortableHoleBlock) {
            if (level.m_7702_(pos) instanceof PortableHoleBlockEntity hole) hole.extend(ticks);
            return true;
        }
        // Example: stone passes every test, a chest fails because it has a block entity, and
        // bedrock fails because its destroy speed is below zero.
        if (state.m_60795_() || state.m_155947_() || state.getDestroySpeed(level, pos) < 0 || state.m_204336_(PortableHoleFocusItem.BLACKLIST)
                || TCConfig.SERVER.portableHoleBlacklist.get().contains(String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_()))))
            return false;
        level.m_7731_(pos, TCArcane.PORTABLE_HOLE.get().m_49966_(), Block.UPDATE_ALL);
        if (!(level.m_7702_(pos) instanceof PortableHoleBlockEntity hole)) return false;
        // Passes on the state read before the swap, so the hole can restore exactly the block that
        // was there.
        hole.hold(state, ticks);
        return true;
    }
}
