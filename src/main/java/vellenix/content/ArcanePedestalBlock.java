/*
 * Block of the arcane pedestal. On the server, a use puts one item from the hand onto an empty
 * pedestal or hands back the item it holds. Breaking the block drops that item at its top. The
 * block also answers block event 11 with a purple sparkle, drawn on the client above the pedestal.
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
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import vellenix.client.ClientFocusEffects;

/** The arcane pedestal. A click puts one item of the held stack on it, or takes its item back. */
public class ArcanePedestalBlock extends Block implements EntityBlock {
    public ArcanePedestalBlock() { super(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 10.0F)); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ArcanePedestalBlockEntity(pos, state); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal)) return InteractionResult.PASS;
        // Once a pedestal is found, the client always reports success. Only the server reads the
        // hand and changes the pedestal.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        ItemStack held = player.m_21120_(hand);
        if (pedestal.m_7983_()) {
            if (held.m_41619_()) return InteractionResult.PASS;
            // A one-count copy goes onto the pedestal, and creative players keep their stack.
            pedestal.m_6836_(0, held.m_255036_(1));
            if (!player.m_7500_()) held.m_41774_(1);
        } else {
            // Taking works whatever the hand holds. The item goes into the inventory, or the
            // player drops it when there is no room.
            ItemStack taken = pedestal.m_8016_(0);
            if (!player.m_150109_().m_36054_(taken)) player.m_36176_(taken, false);
        }
        return InteractionResult.CONSUME;
    }

    /** The item falls out when the pedestal is broken or replaced. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (!newState.m_60713_(this) && level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal && !pedestal.m_7983_())
            Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, pedestal.m_8016_(0));
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    /** Event 11: an unstable infusion struck this pedestal; the client shows it. */
    @Override
    public boolean m_8133_(BlockState state, Level level, BlockPos pos, int id, int data) {
        // Other event ids go to the superclass unchanged.
        if (id != 11) return super.m_8133_(state, level, pos, id, data);
        // Returns true on both sides, but only the client draws the sparkle, on the block above.
        if (level.f_46443_) ClientFocusEffects.blockSparkle(level, pos.m_7494_(), 0xA040E0);
        return true;
    }
}
