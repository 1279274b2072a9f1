// Stand-in for Minecraft's BlockEntityType (host): the kind of a block entity, the blocks that carry it and how it makes its entities.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    /**
     * Lists no valid blocks here, unlike Minecraft's chest type, which lists the chest.
     */
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = new BlockEntityType<>(ChestBlockEntity::new, Set.of()); // CHEST
    public static final BlockEntityType<SignBlockEntity> f_58924_ = new BlockEntityType<>(SignBlockEntity::new, Set.of(Blocks.f_50095_, Blocks.f_50158_)); // SIGN
    /**
     * Only the red banner is listed, where Minecraft's banner type lists every standing and wall
     * banner.
     */
    public static final BlockEntityType<BannerBlockEntity> BANNER = new BlockEntityType<>(BannerBlockEntity::new, Set.of(Blocks.RED_BANNER));
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = new BlockEntityType<>(SpawnerBlockEntity::new, Set.of(Blocks.f_50085_));
    public static final BlockEntityType<HangingSignBlockEntity> f_244529_ = new BlockEntityType<>(HangingSignBlockEntity::new, Set.of(Blocks.f_244319_, Blocks.f_244093_)); // HANGING_SIGN

    private final BlockEntitySupplier<? extends T> factory;
    /** The blocks that carry this type; public and writable as the mod's access transformer makes it. */
    public Set<Block> f_58915_; // validBlocks

    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.f_58915_ = validBlocks;
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state); // create
    }

    public static class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.of(blocks)); } // of

        /** The data fixer type is not used here; the game passes null for mod types too. */
        public BlockEntityType<T> m_58966_(Object dataType) { return new BlockEntityType<>(factory, validBlocks); } // build
    }
}
