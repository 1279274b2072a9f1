/*
 * Carries one research key from the server to a player and shows it there as a chat line. The key
 * is checked as the record is built, so encoding on the server and decoding on the client both
 * refuse a malformed key. Any data after the key fails the decode.
 */
package vellenix.network;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

/** Tells a player they found a clue to a research, named by its key. */
public record CluePacket(String research) {
    public CluePacket {
        // The same key rules as the research definitions.
        if (research == null || research.contains("..") || !research.matches("[A-Za-z0-9_:./-]{1,128}"))
            throw new IllegalArgumentException("Invalid research clue");
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(research, 128);
    }

    public static CluePacket decode(FriendlyByteBuf buffer) {
        var value = new CluePacket(buffer.m_130136_(128));
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing clue data");
        return value;
    }

    /** Client handler: one chat line naming the research. */
    public static void show(CluePacket packet) {
        // No local player exists before a world is joined, and the clue is then dropped.
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // The research name is its own translation key, "tc.research_name." plus the research key,
        // nested as the argument of the clue line.
        player.m_213846_(Component.m_237110_("thaumcraft.research.clue", Component.m_237115_("tc.research_name." + packet.research()))
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
