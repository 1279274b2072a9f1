/*
 * Carries the server's focus list back to the wheel that asked. encode writes the request id, then
 * the count, then each key with its stack in the map's order. decode rebuilds the entries into a
 * LinkedHashMap in that same order.
 */
package vellenix.network;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/** The foci a player carries, by the key a FocusChangePacket names them with; request is the asking wheel's id. */
public record FocusListReply(int request, Map<String, ItemStack> foci) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(request);
        buffer.m_130130_(foci.size());
        foci.forEach((key, stack) -> {
            // 256 is the same key cap FocusChangePacket uses, so any key listed here can be sent
            // back unchanged.
            buffer.m_130072_(key, 256);
            buffer.m_130055_(stack);
        });
    }

    /** The order is kept, so the wheel lays the foci out as the server sorted them. */
    public static FocusListReply decode(FriendlyByteBuf buffer) {
        int request = buffer.m_130242_();
        int count = buffer.m_130242_();
        Map<String, ItemStack> foci = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) foci.put(buffer.m_130136_(256), buffer.m_130267_());
        return new FocusListReply(request, foci);
    }
}
