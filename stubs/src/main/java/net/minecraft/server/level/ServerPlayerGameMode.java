// Stand-in for Minecraft's ServerPlayerGameMode (host): carries out what a connected player does with items; the connection (a test here) calls it.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    /** One for each player, as the game makes it. */
    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /**
     * handleBlockBreakAction: a player starts breaking a block. Only the start is handled: a block
     * that breaks at once (hardness 0, or any block for a creative player) breaks now, dropping
     * its loot for a survival player; harder blocks would need the client's further packets.
     * Blocks the player may not touch, outside the height limit, stay.
     */
    public void m_214168_(BlockPos pos, ServerboundPlayerActionPacket.Action action, Direction face, int maxBuildHeight, int sequence) {
        Level level = player.m_9236_();
        if (action != ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK || pos.m_123342_() >= maxBuildHeight || !level.m_7966_(player, pos)) return;
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return;
        boolean creative = player.m_150110_().f_35937_;
        if (creative || state.getDestroySpeed(level, pos) == 0.0F) level.m_46953_(pos, !creative, player);
    }

    /**
     * useItemOn: as Forge's game does, the held item's onItemUseFirst goes first; then the block
     * is used unless the player sneaks holding something; if that does not act, the held stack is
     * used on the block.
     */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // A spectator always gets PASS here; Minecraft's opens the block's menu for a spectator
        // when the block has one.
        if (player.m_5833_()) return InteractionResult.PASS;
        if (!stack.m_41619_()) {
            InteractionResult first = stack.m_41720_().onItemUseFirst(stack, new UseOnContext(player, hand, hit));
            if (first != InteractionResult.PASS) return first;
        }
        boolean holding = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        if (!(player.m_6144_() && holding)) {
            InteractionResult used = level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        // No cooldown check here, unlike Minecraft's, which skips using a stack whose item is
        // cooling down.
        if (stack.m_41619_()) return InteractionResult.PASS;
        int count = stack.m_41613_();
        InteractionResult result = stack.m_41661_(new UseOnContext(player, hand, hit));
        if (player.m_150110_().f_35937_) stack.m_41764_(count);
        return result;
    }

    /**
     * Right click with the stack in the hand, as the game does: the item's use, then what it hands
     * back takes the hand's place (an unchanged stack that starts no use changes nothing; a creative
     * player keeps the count).
     */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) { // useItem
        if (player.m_5833_()) return InteractionResult.PASS;
        // No cooldown check here either; Minecraft's returns PASS while the item cools down.
        int count = stack.m_41613_();
        int damage = stack.m_41773_();
        InteractionResultHolder<ItemStack> holder = stack.m_41720_().m_7203_(level, player, hand);
        ItemStack result = holder.m_19095_();
        if (result == stack && result.m_41613_() == count && result.m_41720_().m_8105_(result) <= 0 && result.m_41773_() == damage) return holder.m_19089_();
        if (holder.m_19089_() == InteractionResult.FAIL && result.m_41720_().m_8105_(result) > 0 && !player.m_6117_()) return holder.m_19089_();
        if (stack != result) player.m_21008_(hand, result);
        if (player.m_150110_().f_35937_ && !result.m_41619_()) result.m_41764_(count);
        if (result.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return holder.m_19089_();
    }
}
