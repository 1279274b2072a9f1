/*
 * Keeps at most one open research book per player on the server and routes book requests to it.
 * open registers the book, sends warp notices for its opening and flushes knowledge, and only then
 * tells the client to open. Later requests go through Registry.request, which checks that a book
 * is open and that the token matches before Opened turns the book's outcome into a status and
 * reason string. Logout and server stop close books, so none outlive the player or the server.
 */
package vellenix.research;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.network.BookOpenPacket;
import vellenix.network.BookResultPacket;
import vellenix.network.TCNetwork;
import vellenix.network.WarpGainPacket;

/**
 * The research books open on the server, at most one per player. BookActionPacket reaches the
 * sender's book through LIVE; a request for a book that is not open, or open under another token,
 * is denied without touching any state.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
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

        /** The replaced book, if any, is closed. */
        public void open(ServerPlayer player, Book book) {
            Book previous = open.put(player.m_20148_(), book);
            // The identity check keeps a book from being closed when it is registered again under
            // the same player.
            if (previous != null && previous != book) previous.close();
        }

        public Reply request(ServerPlayer player, UUID token, long sequence, String key, boolean creative, boolean listen) {
            Book book = open.get(player.m_20148_());
            if (book == null) return new Reply(BookResultPacket.Status.DENIED, "no_session");
            // A token that differs from the open book's, such as one left from a replaced book, is
            // denied as "token" before the book sees the request.
            if (!book.token().equals(token)) return new Reply(BookResultPacket.Status.DENIED, "token");
            return book.request(player, token, sequence, key, creative, listen);
        }

        /** Only the book opened under this token closes; a stale close leaves a newer book open. */
        public void close(ServerPlayer player, UUID token) {
            // computeIfPresent makes the token check and the removal one step on the map;
            // returning null removes the entry, and returning the book keeps it.
            open.computeIfPresent(player.m_20148_(), (owner, book) -> {
                if (!book.token().equals(token)) return book;
                book.close();
                return null;
            });
        }

        /** Closes whatever book the player has open. */
        public void close(UUID owner) {
            // The book is removed before it is closed, so this path never leaves a closed book in
            // the map.
            Book book = open.remove(owner);
            if (book != null) book.close();
        }

        public void clear() {
            open.values().forEach(Book::close);
            open.clear();
        }
    }

    /**
     * Makes a freshly opened server book the player's open book, tells the player the warp its
     * opening brought, and opens the book on the client under its token, located at research
     * (empty for a plain open). The knowledge goes out first, so the book opens on what it shows.
     */
    public static void open(ServerPlayer player, ServerResearchBook book, String research) {
        // Registering comes first, so any book the player already had is closed before the new one
        // announces anything.
        LIVE.open(player, new Opened(book));
        announce(player, book.opening().completions());
        KnowledgeSync.flushBeforeScreen(player);
        TCNetwork.send(player, new BookOpenPacket(book.token(), research));
    }

    /** A book whose player leaves is closed, so it cannot outlive the connection. */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        LIVE.close(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        LIVE.clear();
    }

    /** One packet per kind of warp each completion brought, as the research command sends. */
    private static void announce(ServerPlayer player, List<ResearchProgression.Completion> completions) {
        for (ResearchProgression.Completion completion : completions) {
            // Zero or negative amounts send nothing. A completion with both kinds sends two
            // packets, permanent first.
            if (completion.permanentWarp() > 0)
                TCNetwork.send(player, new WarpGainPacket(PlayerKnowledge.WarpKind.PERMANENT, completion.permanentWarp()));
            if (completion.stickyWarp() > 0)
                TCNetwork.send(player, new WarpGainPacket(PlayerKnowledge.WarpKind.STICKY, completion.stickyWarp()));
        }
    }

    private static String reason(Enum<?> value) {
        // Enum names go out lower-cased in the root locale; for example, Rejection.ASPECTS becomes
        // "aspects".
        return value.name().toLowerCase(Locale.ROOT);
    }

    /**
     * A ServerResearchBook as the registry sees it. A purchase that changed the knowledge answers
     * PURCHASED, a written note NOTE_CREATED; everything else is DENIED, named by its rejection,
     * or "unchanged" when the request was let through but changed nothing.
     */
    private record Opened(ServerResearchBook book) implements Book {
        @Override public UUID token() { return book.token(); }

        @Override public void close() { book.close(); }

        @Override
        public Reply request(ServerPlayer sender, UUID token, long sequence, String key, boolean creative, boolean listen) {
            ServerResearchBook.Outcome outcome;
            try {
                outcome = book.request(sender, token, sequence, key, creative, listen);
            } catch (IllegalStateException stale) {
                // A commit that lost its revision closes the book before throwing; anything else is a fault.
                if (book.valid()) throw stale;
                // The book has already closed itself, so the request is simply denied as "stale".
                return new Reply(BookResultPacket.Status.DENIED, "stale");
            }
            if (outcome instanceof ServerResearchBook.Denied denied)
                return new Reply(BookResultPacket.Status.DENIED, reason(denied.reason()));
            // A note that was not created is denied with its result status name, lower-cased.
            if (outcome instanceof ServerResearchBook.Note note)
                return note.result().created() ? new Reply(BookResultPacket.Status.NOTE_CREATED, "")
                        : new Reply(BookResultPacket.Status.DENIED, reason(note.result().status()));
            // Any outcome other than Denied or Note is taken to be a Purchase.
            ResearchBookActions.Result result = ((ServerResearchBook.Purchase) outcome).result();
            // Warp notices and knowledge go out only when the change completed or discovered
            // something.
            if (result.change().filter(ResearchBookActions.Change::changed).isPresent()) {
                announce(sender, result.change().get().completions());
                KnowledgeSync.flushBeforeScreen(sender);
                return new Reply(BookResultPacket.Status.PURCHASED, "");
            }
            // A result with neither a counting change nor a rejection, such as one whose
            // completeTrusted returned empty, answers "unchanged".
            return new Reply(BookResultPacket.Status.DENIED, result.rejection().map(ResearchBookSessions::reason).orElse("unchanged"));
        }
    }
}
