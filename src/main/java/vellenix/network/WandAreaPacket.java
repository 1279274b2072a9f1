/*
 * Acts on the area key for the item in the hand the client names. An elemental shovel moves to its
 * next dig orientation, while a casting wand that is not a sceptre passes the key to its attached
 * focus. decode reads back the single hand value that encode writes.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.content.CastingWandItem;
import vellenix.content.ElementalShovelItem;
import vellenix.content.WandFocusItem;

/** The area key: turns the held elemental shovel's dig plane, or hands the key to the wand's focus. */
public record WandAreaPacket(InteractionHand hand) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(hand);
    }

    public static WandAreaPacket decode(FriendlyByteBuf buffer) {
        return new WandAreaPacket(buffer.m_130066_(InteractionHand.class));
    }

    /** Sneaking is the focus's second mode of the key (its shifted flag). A focus that took the key is stored back, changed. */
    public void handle(ServerPlayer player) {
        if (player == null) return;
        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() instanceof ElementalShovelItem) {
            ElementalShovelItem.nextOrientation(held);
        } else if (held.m_41720_() instanceof CastingWandItem casting && !casting.isSceptre(held)) {
            ItemStack focus = WandFocusItem.attached(held);
            // When toggle returns false, the focus is not attached again, so the wand's stored
            // focus stays as it was.
            if (focus.m_41720_() instanceof WandFocusItem item && item.toggle(held, focus, player, player.m_6144_()))
                WandFocusItem.attach(held, focus);
        }
    }
}
