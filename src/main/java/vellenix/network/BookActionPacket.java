/*
 * Carries a client's research-book intent, identified by a session token and a sequence number,
 * and turns it into a BookResultPacket that goes back to the same player. handle runs dispatch
 * against the live session registry and plays a learn sound for two outcomes.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;

import vellenix.content.TCSounds;
import vellenix.research.ResearchBookSessions;

public record BookActionPacket(UUID token, long sequence, Action action, String key) {
    public enum Action {REQUEST, CLOSE, CREATIVE_COMPLETE, LISTEN}

    /**
     * This check runs both on local construction and on decode. A key is 0–128 letters, digits or
     * _:./- with no "..", and only CLOSE takes the empty key, so CLOSE with "a" and REQUEST with
     * "" both fail.
     */
    public BookActionPacket {
        if (token == null || sequence < 0 || action == null || key == null || key.contains("..") || !key.matches("[A-Za-z0-9_:./-]{0,128}") || (action == Action.CLOSE) != key.isEmpty())
            throw new IllegalArgumentException("Invalid book intent");
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(token).m_130103_(sequence).m_130068_(action).m_130072_(key, 128);
    }

    public static BookActionPacket decode(FriendlyByteBuf buffer) {
        var value = new BookActionPacket(buffer.m_130259_(), buffer.m_130258_(), buffer.m_130066_(Action.class), buffer.m_130136_(128));
        // Bytes left over after the four fields reject the packet instead of being ignored.
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing book intent data");
        return value;
    }

    public BookResultPacket dispatch(ServerPlayer player, ResearchBookSessions.Registry registry) {
        if (action == Action.CLOSE) {
            registry.close(player, token);
            return new BookResultPacket(token, sequence, BookResultPacket.Status.CLOSED, "");
        }
        // REQUEST, CREATIVE_COMPLETE and LISTEN all go through request; the two flags show which
        // of the last two, if either, was asked for.
        return BookResultPacket.from(token, sequence, registry.request(player, token, sequence, key, action == Action.CREATIVE_COMPLETE, action == Action.LISTEN));
    }

    public void handle(ServerPlayer player) {
        if (player == null) return;
        var result = dispatch(player, ResearchBookSessions.LIVE);
        // A new note plays at volume 0.75. A purchase made by REQUEST plays at 0.2, with pitch 1
        // plus a tenth of a value from the player's m_217043_().
        if (result.status() == BookResultPacket.Status.NOTE_CREATED)
            player.m_6330_(TCSounds.LEARN.get(), SoundSource.PLAYERS, 0.75F, 1);
        else if (action == Action.REQUEST && result.status() == BookResultPacket.Status.PURCHASED)
            player.m_6330_(TCSounds.LEARN.get(), SoundSource.PLAYERS, 0.2F, 1 + player.m_217043_().m_188501_() * 0.1F);
        TCNetwork.send(player, result);
    }
}
