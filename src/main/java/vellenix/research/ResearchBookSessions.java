package vellenix.research;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import vellenix.network.BookResultPacket;

/**
 * The research books open on the server, at most one per player. BookActionPacket reaches the
 * sender's book through LIVE; a request for a book that is not open, or open under another token,
 * is denied without touching any state.
 */
public final class ResearchBookSessions {
    public static final Registry LIVE = new Registry();

    private ResearchBookSessions() {}

    /** What a book answers one request with; detail names the reason of a denial. */
    public record Reply(BookResultPacket.Status status, String detail) {}

    /** One open book, as the registry hands requests to it. */
    public interface Book {
        UUID token();

        Reply request(ServerPlayer sender, UUID token, long sequence, String key, boolean creative, boolean listen);

        void close();
    }

    public static final class Registry {
        /** Keyed by the owner's UUID, so a second book of the same player replaces the first. */
        private final Map<UUID, Book> open = new ConcurrentHashMap<>();

        public Reply request(ServerPlayer player, UUID token, long sequence, String key, boolean creative, boolean listen) {
            Book book = open.get(player.m_20148_());
            if (book == null) return new Reply(BookResultPacket.Status.DENIED, "no_session");
            if (!book.token().equals(token)) return new Reply(BookResultPacket.Status.DENIED, "token");
            return book.request(player, token, sequence, key, creative, listen);
        }

        /** Only the book opened under this token closes; a stale close leaves a newer book open. */
        public void close(ServerPlayer player, UUID token) {
            open.computeIfPresent(player.m_20148_(), (owner, book) -> {
                if (!book.token().equals(token)) return book;
                book.close();
                return null;
            });
        }
    }
}
