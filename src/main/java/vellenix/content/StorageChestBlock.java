/*
 * Implements a chest block whose slot count comes from its constructor, with an extra OPEN
 * property that StorageChestBlockEntity keeps in line with its viewers. The block creates
 * StorageChestBlockEntity instances and attaches a ticker only when level.f_46443_ is false. Menus
 * are built as StorageChestMenu. A paired chest wraps both halves in a CompoundContainer.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoubleBlockCombiner;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A chest with a configurable capacity and an open-state property. */
public class StorageChestBlock extends ChestBlock {

    public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");

    /**
     * Read by StorageChestBlockEntity.m_6643_. StorageChestMenu divides it by 9 to get rows, so
     * any remainder beyond whole rows falls outside the row count.
     */
    private final int capacity;

    public StorageChestBlock(int capacity) {
        super(BlockBehaviour.Properties.m_60926_(Blocks.f_50087_),
                () -> TCArcane.STORAGE_CHEST_ENTITY.get());
        this.capacity = capacity;
        // New blocks start with OPEN false. This default works only because m_7926_ has already
        // added OPEN during super construction.
        m_49959_(this.m_49966_().m_61124_(OPEN, false));
    }

    public int capacity() {
        return this.capacity;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(OPEN);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Forces the plain model shape instead of keeping the parent's render shape.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new StorageChestBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                  BlockEntityType<T> type) {
        // Returns no ticker when level.f_46443_ is true. Otherwise StorageChestBlockEntity.tick
        // runs only for the STORAGE_CHEST_ENTITY type.
        return level.f_46443_ ? null
                : m_152132_(type, TCArcane.STORAGE_CHEST_ENTITY.get(), StorageChestBlockEntity::tick);
    }

    @Override
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        // m_5641_ with false resolves a single or paired chest. A single chest is its own menu
        // provider, and m_6502_ yields no menu.
        return this.m_5641_(state, level, pos, false)
                .m_5649_(new DoubleBlockCombiner.Combiner<ChestBlockEntity, MenuProvider>() {
                    @Override
                    public MenuProvider m_7693_(ChestBlockEntity one) {
                        return one;
                    }

                    @Override
                    public MenuProvider m_6502_() {
                        return null;
                    }

                    @Override
                    public MenuProvider m_6959_(ChestBlockEntity one, ChestBlockEntity two) {
                        // The first half's custom name wins, then the second's; otherwise the
                        // title is a translatable key made from m_7705_ plus '.double'.
                        Component title = one.m_8077_() ? one.m_5446_()
                                : two.m_8077_() ? two.m_5446_()
                                : Component.m_237115_(StorageChestBlock.this.m_7705_() + ".double");
                        return new SimpleMenuProvider((id, inventory, player) -> {
                            // Both halves must accept the player, and each runs m_59640_ for the
                            // player before the combined menu opens. If either refuses, no menu is
                            // returned.
                            if (one.m_7525_(player) && two.m_7525_(player)) {
                                one.m_59640_(player);
                                two.m_59640_(player);
                                return new StorageChestMenu(id, inventory,
                                        new CompoundContainer(one, two));
                            }
                            return null;
                        }, title);
                    }
                });
    }
}
