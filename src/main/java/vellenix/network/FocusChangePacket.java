/*
 * Swaps the focus on the wand in a player's hand, on the server. handle first checks the held
 * item. It then looks the chosen focus up by the sorting key FocusListRequest lists foci by,
 * scanning the same main inventory in the same slot order. Finally it takes the wand's old focus
 * off and puts the new one on.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.content.CastingWandItem;
import vellenix.content.WandFocusItem;

/**
 * A focus picked on the wheel, by sorting key, to swap onto the wand in hand; {@link #REMOVE}
 * takes the wand's focus off instead. The old focus goes back to the inventory.
 */
public record FocusChangePacket(InteractionHand hand, String key) {
    public static final String REMOVE = "REMOVE";

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(hand);
        buffer.m_130072_(key, 256);
    }

    public static FocusChangePacket decode(FriendlyByteBuf buffer) {
        return new FocusChangePacket(buffer.m_130066_(InteractionHand.class), buffer.m_130136_(256));
    }

    /** Sceptres and virtual conduits hold no focus of their own, so they are left alone, as the client's keys do. */
    public void handle(ServerPlayer player) {
        if (player == null) return;
        ItemStack wand = player.m_21120_(hand);
        // Anything other than a casting wand in that hand ends the request, an empty hand
        // included.
        if (!(wand.m_41720_() instanceof CastingWandItem casting) || casting.isSceptre(wand) || casting.isVirtualConduit(wand)) return;
        // Stays empty for REMOVE, so attaching it leaves the wand with no focus.
        ItemStack chosen = ItemStack.f_41583_;
        if (!key.equals(REMOVE)) {
            var items = player.m_150109_().f_35974_;
            for (ItemStack stack : items)
                if (stack.m_41720_() instanceof WandFocusItem focus && focus.sortingKey(stack).equals(key)) {
                    // One item comes off the first matching stack, and the break leaves any later
                    // match untouched.
                    chosen = stack.m_41620_(1);
                    break;
                }
            // The focus left the inventory since the wheel listed it: nothing changes.
            if (chosen.m_41619_()) return;
        }
        // The old focus is read before attaching, because attaching puts the chosen one in its
        // place.
        ItemStack old = WandFocusItem.physical(wand);
        WandFocusItem.attachPhysical(wand, chosen);
        // An old focus the inventory does not take is passed to the second call instead, so it is
        // not lost.
        if (!old.m_41619_() && !player.m_150109_().m_36054_(old)) player.m_36176_(old, false);
    }
}
