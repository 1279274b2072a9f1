/*
 * Carries one research table action from the client's screen to the server, where the table behind
 * the sender's open menu performs it. encode writes the action, the two coordinates and the two
 * aspect tags, writing a null tag as an empty string. decode reads these back in the same order,
 * and tag turns an empty string back into null.
 */
package vellenix.network;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ResearchTableMenu;

/** A research table screen's action on the note or the aspects; no aspect travels as an empty tag. */
public record ResearchTableActionPacket(ResearchTableBlockEntity.Action action, int q, int r, @Nullable String first, @Nullable String second) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(action).m_130130_(q).m_130130_(r).m_130072_(first == null ? "" : first, 64).m_130072_(second == null ? "" : second, 64);
    }

    public static ResearchTableActionPacket decode(FriendlyByteBuf buffer) {
        return new ResearchTableActionPacket(buffer.m_130066_(ResearchTableBlockEntity.Action.class), buffer.m_130242_(), buffer.m_130242_(),
                tag(buffer.m_130136_(64)), tag(buffer.m_130136_(64)));
    }

    /**
     * For example, a null sent by the client arrives as "" and becomes null again here, so act
     * sees the same null the client built.
     */
    private static String tag(String text) { return text.isEmpty() ? null : text; }

    /** Only the table of the menu the sender has open acts; act refuses anything else it does not allow. */
    public void handle(ServerPlayer player) {
        if (player != null && player.f_36096_ instanceof ResearchTableMenu menu && menu.table() != null) menu.table().act(player, action, q, r, first, second);
    }
}
