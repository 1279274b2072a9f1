/*
 * Holds the block state a portable hole has replaced at its own position and counts ticks down
 * until that state is set back. hold starts the count, extend can only lengthen it, and tick
 * restores the block when the count runs out. Both values are written to NBT, so a saved hole
 * resumes its count.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps the block a portable hole stands in for, under "Original", and the ticks until it comes back, under "Remaining". */
public class PortableHoleBlockEntity extends BlockEntity {
    /**
     * Air until hold is called, so a hole that never held anything restores air.
     */
    private BlockState original = Blocks.f_50016_.m_49966_();
    private int remaining;

    public PortableHoleBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.PORTABLE_HOLE_ENTITY.get(), pos, state);
    }

    void hold(BlockState original, int ticks) {
        this.original = original;
        remaining = ticks;
        m_6596_();
    }

    void extend(int ticks) {
        // Never shortens the count: with 40 ticks left, extend(20) keeps 40 and extend(100) sets
        // 100.
        remaining = Math.max(remaining, ticks);
        m_6596_();
    }

    /** Puts the original block back once the time is up. */
    void tick() {
        // Decrements first. After hold with 3 ticks the block returns on the third tick, and a
        // count of 0 or less returns it on the first.
        if (--remaining > 0) {
            m_6596_();
            return;
        }
        f_58857_.m_7731_(f_58858_, original, Block.UPDATE_ALL);
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        nbt.m_128365_("Original", NbtUtils.m_129202_(original));
        nbt.m_128405_("Remaining", remaining);
    }

    /** A block that is no longer registered comes back as air. */
    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        original = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), nbt.m_128469_("Original"));
        remaining = nbt.m_128451_("Remaining");
    }
}
