/*
 * Opens the focus wheel's exchange. handle answers at once with a FocusListReply that holds the
 * same id and the map built by foci. FocusChangePacket later matches a chosen key against that
 * same sorting key, over the same main inventory.
 */
package vellenix.network;

import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.content.WandFocusItem;

/** The focus wheel opening: asks which foci the player carries, answered by a FocusListReply with the same id. */
public record FocusListRequest(int request, InteractionHand hand) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(request);
        buffer.m_130068_(hand);
    }

    public static FocusListRequest decode(FriendlyByteBuf buffer) {
        return new FocusListRequest(buffer.m_130242_(), buffer.m_130066_(InteractionHand.class));
    }

    public void handle(ServerPlayer player) {
        // A null player gets no reply.
        if (player != null) TCNetwork.send(player, new FocusListReply(request, foci(player)));
    }

    /**
     * The foci in the main inventory by sorting key, in key order. Foci with equal keys (same
     * kind, same upgrades) are interchangeable, so the first one found stands for all of them.
     */
    static Map<String, ItemStack> foci(ServerPlayer player) {
        // TreeMap puts the keys in order, which the reply's LinkedHashMap then keeps on the
        // client. putIfAbsent keeps the first stack in slot order for each key.
        Map<String, ItemStack> foci = new TreeMap<>();
        for (ItemStack stack : player.m_150109_().f_35974_)
            if (stack.m_41720_() instanceof WandFocusItem focus) foci.putIfAbsent(focus.sortingKey(stack), stack.m_41777_());
        return foci;
    }
}
