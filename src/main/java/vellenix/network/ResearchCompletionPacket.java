/*
 * Carries one completed research from the server to the client and prints it in chat. The server
 * builds it from a ResearchProgression.Completion through from. encode writes the key and the two
 * warp amounts, and decode reads them back in the same order, with the same 256 bound on the key.
 * On the client, show prints the research name, then one line for each warp kind whose amount is
 * positive.
 */
package vellenix.network;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

import vellenix.research.ResearchProgression;

/** Tells a player a research was completed and the warp it added, as paid after warp listeners. */
public record ResearchCompletionPacket(String key, int permanentWarp, int stickyWarp) {
    /**
     * Because null is rejected when the record is built, encode never writes a null key.
     */
    public ResearchCompletionPacket { Objects.requireNonNull(key); }

    public static ResearchCompletionPacket from(ResearchProgression.Completion completion) {
        return new ResearchCompletionPacket(completion.key(), completion.permanentWarp(), completion.stickyWarp());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(key, 256);
        buffer.m_130130_(permanentWarp);
        buffer.m_130130_(stickyWarp);
    }

    public static ResearchCompletionPacket decode(FriendlyByteBuf buffer) {
        return new ResearchCompletionPacket(buffer.m_130136_(256), buffer.m_130242_(), buffer.m_130242_());
    }

    /** Client handler: the research's name, then a line for each kind of warp that came with it. */
    public static void show(ResearchCompletionPacket packet) {
        var player = Minecraft.m_91087_().f_91074_;
        // With no local player there is nowhere to print, so the packet is dropped without a
        // message.
        if (player == null) return;
        player.m_213846_(Component.m_237110_("thaumcraft.research.completed", Component.m_237115_("tc.research_name." + packet.key()))
                .m_130940_(ChatFormatting.DARK_AQUA));
        if (packet.permanentWarp() > 0) player.m_213846_(Component.m_237110_("thaumcraft.warp.change.permanent", "+" + packet.permanentWarp())
                .m_130940_(ChatFormatting.DARK_PURPLE));
        if (packet.stickyWarp() > 0) player.m_213846_(Component.m_237110_("thaumcraft.warp.change.sticky", "+" + packet.stickyWarp())
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }
}
