/*
 * Tells the client about one change to one kind of warp. encode writes the kind and then the
 * amount, decode reads them in that order, and show prints the change in chat.
 */
package vellenix.network;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

import vellenix.research.PlayerKnowledge;

/** Tells a player how much warp of one kind they just gained; a negative amount is a loss. */
public record WarpGainPacket(PlayerKnowledge.WarpKind kind, int amount) {
    public WarpGainPacket { Objects.requireNonNull(kind); }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(kind);
        buffer.m_130130_(amount);
    }

    public static WarpGainPacket decode(FriendlyByteBuf buffer) {
        return new WarpGainPacket(buffer.m_130066_(PlayerKnowledge.WarpKind.class), buffer.m_130242_());
    }

    /** Client handler: one chat line with the signed change, worded by kind. */
    public static void show(WarpGainPacket packet) {
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null || packet.amount() == 0) return;
        // Only positive amounts get a sign added, because negative ones carry their own: 3 becomes
        // "+3" and -2 stays "-2".
        String change = (packet.amount() > 0 ? "+" : "") + packet.amount();
        // The lang key ends in the kind's lowercase name, so STICKY gives warp.change.sticky.
        // Locale.ROOT keeps that lowercasing the same whatever the client's language.
        player.m_213846_(Component.m_237110_("thaumcraft.warp.change." + packet.kind().name().toLowerCase(Locale.ROOT), change)
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
