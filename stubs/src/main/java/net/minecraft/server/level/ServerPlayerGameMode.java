// Stand-in for Minecraft's ServerPlayerGameMode (host): carries out what a connected player does with items; the connection (a test here) calls it.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ServerPlayerGameMode {
    /** One for each player, as the game makes it. */
    public ServerPlayerGameMode(ServerPlayer player) {}

    /**
     * Right click with the stack in the hand, as the game does: the item's use, then what it hands
     * back takes the hand's place (an unchanged stack that starts no use changes nothing; a creative
     * player keeps the count).
     */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) { // useItem
        if (player.m_5833_()) return InteractionResult.PASS;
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
