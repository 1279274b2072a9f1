/*
 * Defines the pedestal block. It creates a WandPedestalBlockEntity, gives it a ticker only when
 * the level's f_46443_ flag is clear, and on use moves a single item between the player's hand and
 * the entity's slot 0. It spills the held item when a different block replaces it. All item moves
 * go through the entity's Container methods, so the entity's change marking and block update run
 * for each of them.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The wand pedestal. A click sets the held wand or amulet on it, or takes back what it holds. */
public class WandPedestalBlock extends Block implements EntityBlock {
    public WandPedestalBlock() { super(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 10.0F)); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new WandPedestalBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // There is no ticker when f_46443_ is set or the type is not the pedestal's, so the cast
        // inside the lambda always meets a WandPedestalBlockEntity.
        return level.f_46443_ || type != TCArcane.WAND_PEDESTAL_ENTITY.get() ? null
                : (world, pos, blockState, pedestal) -> ((WandPedestalBlockEntity) pedestal).tick();
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof WandPedestalBlockEntity pedestal)) return InteractionResult.PASS;
        // With f_46443_ set, the use reports SUCCESS without touching the slot; only the other
        // path moves items.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack held = player.m_21120_(hand);
        if (pedestal.m_7983_()) {
            // An empty pedestal takes only what m_7013_ accepts, which defers to
            // VisCharging.accepts; any other item passes through to other handlers.
            if (!pedestal.m_7013_(0, held)) return InteractionResult.PASS;
            // The slot receives m_255036_(1) of the held stack, and the held stack then gets
            // m_41774_(1); m_6836_ also trims anything above its one-item limit.
            pedestal.m_6836_(0, held.m_255036_(1));
            held.m_41774_(1);
        } else {
            // m_8016_ empties the slot before the player receives the stack; when m_36054_ returns
            // false, the stack goes to m_36176_ instead.
            ItemStack taken = pedestal.m_8016_(0);
            if (!player.m_150109_().m_36054_(taken)) player.m_36176_(taken, false);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Items spill only when the new state is a different block, so a state change of the same
        // block keeps the item; the drop lands at the block's top centre, y + 1.
        if (!newState.m_60713_(this) && level.m_7702_(pos) instanceof WandPedestalBlockEntity pedestal && !pedestal.m_7983_())
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, pedestal.m_8016_(0));
        // The spill runs before the super call, while the block entity can still be read at this
        // position.
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
