/*
 * Block of the arcane bore, which holds a single pickaxe in its block entity. Using an empty bore
 * while holding a pickaxe moves one pickaxe in. Using a loaded bore gives its pickaxe back to the
 * player, or drops it when their inventory is full. Only the server ticks the bore, and removing
 * the block spills any stored pickaxe.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The arcane bore. A click puts the held pickaxe in, or takes its pickaxe back; it does not dig. */
public class ArcaneBoreBlock extends Block implements EntityBlock {
    public ArcaneBoreBlock() { super(BlockBehaviour.Properties.m_284310_()); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ArcaneBoreBlockEntity(pos, state); }

    /** Server only: the pickaxe is mended from vis there. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns null on the client and for any other block-entity type, so no ticker runs there.
        return !level.f_46443_ && type == TCArcane.ARCANE_BORE_ENTITY.get() ? (world, pos, blockState, bore) -> ((ArcaneBoreBlockEntity) bore).tick() : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof ArcaneBoreBlockEntity bore)) return InteractionResult.PASS;
        ItemStack held = player.m_21120_(hand);
        // An empty bore ignores a hand without a pickaxe. A loaded bore answers any hand, even an
        // empty one.
        if (bore.pick().m_41619_() && !(held.m_41720_() instanceof PickaxeItem)) return InteractionResult.PASS;
        // The client reports success at once and leaves the actual change to the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // A one-count copy goes in, and creative players keep their stack.
        if (bore.pick().m_41619_()) { bore.setPick(held.m_255036_(1)); if (!player.m_7500_()) held.m_41774_(1); }
        else {
            ItemStack taken = bore.pick();
            bore.setPick(ItemStack.f_41583_);
            // When the inventory cannot take the pickaxe, the player drops it into the world so it
            // is not lost.
            if (!player.m_150109_().m_36054_(taken)) player.m_36176_(taken, false);
        }
        return InteractionResult.CONSUME;
    }

    /** The pickaxe falls out when the bore is broken or replaced. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Skipped when the new state is still this block, so a state change keeps the pickaxe
        // inside.
        if (!newState.m_60713_(this) && level.m_7702_(pos) instanceof ArcaneBoreBlockEntity bore && !bore.pick().m_41619_())
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, bore.pick());
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
