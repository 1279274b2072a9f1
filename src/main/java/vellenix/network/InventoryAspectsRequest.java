/*
 * Asks the server to resolve a scanner overlay. handle reads the sender's knowledge snapshot and
 * resolves either the given stack or, for an empty stack, the player. The InventoryAspectsReply it
 * sends repeats the request number, and decode refuses leftover bytes.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.research.InventoryAspectDisplay;
import vellenix.research.KnowledgeSavedData;

/**
 * Asks the server for the scanner overlay of a stack, or with an empty stack of the asking player
 * (the thaumometer held over the player model), which only the server can resolve. The reply
 * carries the request number back, so the client can drop answers to older questions.
 */
public record InventoryAspectsRequest(int request, ItemStack stack) {
    public InventoryAspectsRequest { stack = stack.m_41777_(); }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(request);
        buffer.m_130055_(stack);
    }

    public static InventoryAspectsRequest decode(FriendlyByteBuf buffer) {
        var value = new InventoryAspectsRequest(buffer.m_130242_(), buffer.m_130267_());
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing aspect request data");
        return value;
    }

    /** A player without knowledge yet gets an empty overlay, as one who scanned nothing does. */
    public void handle(ServerPlayer player) {
        if (player == null) return;
        // An absent snapshot becomes null, and that null is what both resolve methods receive for
        // a player with no knowledge yet.
        var knowledge = KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_()).orElse(null);
        // An empty stack selects the self case, which reads the player on the server.
        var icons = stack.m_41619_() ? InventoryAspectDisplay.resolveSelf(player, knowledge)
                : InventoryAspectDisplay.resolve(stack, knowledge);
        TCNetwork.send(player, new InventoryAspectsReply(request, icons));
    }
}
