/*
 * Stores one block state, the block the ward replaced, and writes it to and reads it from the
 * entity's saved data under Original.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Keeps the block a ward replaced, under "Original", until the ward is lifted. */
public class WardedBlockEntity extends BlockEntity {
    /**
     * Holds the default state of Blocks.f_50016_ until saved data is loaded.
     */
    private BlockState original = Blocks.f_50016_.m_49966_();

    public WardedBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.WARDED_ENTITY.get(), pos, state);
    }

    public BlockState original() {
        return original;
    }

    @Override
    protected void m_183515_(CompoundTag nbt) {
        super.m_183515_(nbt);
        // The state is written on every save, even when it still holds the default.
        nbt.m_128365_("Original", NbtUtils.m_129202_(original));
    }

    /** A block that is no longer registered reads as air. */
    @Override
    public void m_142466_(CompoundTag nbt) {
        super.m_142466_(nbt);
        // Reading goes through the built-in block registry's lookup, which turns the saved block
        // name back into a block.
        original = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), nbt.m_128469_("Original"));
    }
}
