/*
 * Answers one book request for the client. from turns a ResearchBookSessions.Reply into the
 * record, adding the request's token and sequence. encode writes token, sequence, status and
 * detail in that order, and decode reads them back in the same order through the constructor's
 * checks, refusing leftover bytes.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

import vellenix.research.ResearchBookSessions;

/**
 * The server's answer to one BookActionPacket, carrying the request's token and sequence so the
 * client can pair it with what it asked. detail names the reason of a denial.
 */
public record BookResultPacket(UUID token, long sequence, Status status, String detail) {
    /**
     * CLOSED answers a close, DENIED a request no open book of the sender accepted, PURCHASED a
     * request that changed the sender's knowledge, and NOTE_CREATED one that gave a research note.
     */
    public enum Status { CLOSED, DENIED, PURCHASED, NOTE_CREATED }

    public BookResultPacket {
        // Sequence counts from zero. detail is capped at 256 characters, the same cap encode and
        // decode use, so an over-long detail fails here rather than on the wire.
        if (token == null || sequence < 0 || status == null || detail == null || detail.length() > 256)
            throw new IllegalArgumentException("Invalid book result");
    }

    public static BookResultPacket from(UUID token, long sequence, ResearchBookSessions.Reply reply) {
        return new BookResultPacket(token, sequence, reply.status(), reply.detail());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(token).m_130103_(sequence).m_130068_(status).m_130072_(detail, 256);
    }

    public static BookResultPacket decode(FriendlyByteBuf buffer) {
        var value = new BookResultPacket(buffer.m_130259_(), buffer.m_130258_(), buffer.m_130066_(Status.class), buffer.m_130136_(256));
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing book result data");
        return value;
    }
}
