/*
 * Forwards a golem bell reset from the client to the server. The packet carries only which hand,
 * and handle passes whatever stack is in that hand to GolemBellItem.reset.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

import vellenix.content.GolemBellItem;

/** The wand key pressed with a golem bell in hand: the bell's golem forgets its markers. */
public record GolemBellResetPacket(InteractionHand hand) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(hand);
    }

    public static GolemBellResetPacket decode(FriendlyByteBuf buffer) {
        return new GolemBellResetPacket(buffer.m_130066_(InteractionHand.class));
    }

    /** The hand must still hold a bell when the packet arrives. */
    public void handle(ServerPlayer player) {
        // The stack is read when the packet is handled, not when the key was pressed.
        if (player != null) GolemBellItem.reset(player, player.m_21120_(hand));
    }
}
