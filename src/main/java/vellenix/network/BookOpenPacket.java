/*
 * Carries a session token and an optional research key from the server to the client. The
 * constructor checks both, so encode and decode keep the same key rules. decode builds the record
 * through that check and then refuses any bytes left over.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Opens the research book on the client under a new session token. research names the entry to
 * locate at once, and is empty for a plain open.
 */
public record BookOpenPacket(UUID token, String research) {
    /**
     * Allowed are letters, digits and _ : . / -, up to 128 characters: "mod:entry" passes, while
     * "a..b" or a key with a space throws.
     */
    public BookOpenPacket {
        // The same key rules as BookActionPacket, with the empty key allowed.
        if (token == null || research == null || research.contains("..") || !research.matches("[A-Za-z0-9_:./-]{0,128}"))
            throw new IllegalArgumentException("Invalid book opening");
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130077_(token).m_130072_(research, 128);
    }

    public static BookOpenPacket decode(FriendlyByteBuf buffer) {
        var value = new BookOpenPacket(buffer.m_130259_(), buffer.m_130136_(128));
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing book opening data");
        return value;
    }
}
