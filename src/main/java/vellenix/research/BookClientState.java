/*
 * Tracks one research book session on the client so that each request can be matched to its
 * result. open starts a session under a server token. request builds the next numbered
 * BookActionPacket and blocks further requests until receive accepts the matching
 * BookResultPacket. takeResult hands that result out once, and close or clear ends the session.
 */
package vellenix.research;

import java.util.Optional;
import java.util.UUID;

import vellenix.network.BookActionPacket;
import vellenix.network.BookResultPacket;

/**
 * The client's half of one research book session: the token the server opened it under, the
 * sequence numbers of the requests sent, and the result of the last one. At most one request is
 * outstanding, so every result pairs with exactly one request.
 */
public class BookClientState {
    private UUID token;
    /** The sequence of the last request sent; results answering any other are stale. */
    private long sequence = -1;
    private boolean waiting;
    private BookResultPacket result;

    /** A new session replaces the old one: its sequence starts again and nothing is pending. */
    public void open(UUID token) {
        this.token = token;
        this.sequence = -1;
        this.waiting = false;
        this.result = null;
    }

    public Optional<BookActionPacket> request(UUID owner, String key) {
        return request(owner, key, BookActionPacket.Action.REQUEST);
    }

    /**
     * Empty when owner is not the open session or a request is still waiting for its result. A
     * key the packet refuses throws, before any state changes.
     */
    public Optional<BookActionPacket> request(UUID owner, String key, BookActionPacket.Action action) {
        if (!active(owner) || waiting) return Optional.empty();
        // After open, requests go out as 0, then as 1 once the result for 0 has arrived, and so
        // on.
        var packet = new BookActionPacket(token, sequence + 1, action, key);
        sequence = packet.sequence();
        waiting = true;
        return Optional.of(packet);
    }

    /** Only the answer to the request in flight is kept; anything else is dropped. */
    public void receive(BookResultPacket packet) {
        // A result from an earlier session has a different token, and a result for an older
        // request has a lower sequence, so both are dropped here.
        if (!waiting || !packet.token().equals(token) || packet.sequence() != sequence) return;
        waiting = false;
        result = packet;
    }

    public Optional<BookResultPacket> takeResult(UUID owner) {
        // The result is removed as it is returned, so each answer can be taken at most once.
        if (!active(owner) || result == null) return Optional.empty();
        var taken = result;
        result = null;
        return Optional.of(taken);
    }

    public Optional<UUID> token() { return Optional.ofNullable(token); }

    public boolean active(UUID owner) { return token != null && token.equals(owner); }

    public boolean waiting() { return waiting; }

    /** The close goes out under the next sequence even while a request waits; the session ends here. */
    public Optional<BookActionPacket> close(UUID owner) {
        if (!active(owner)) return Optional.empty();
        // The close uses sequence + 1 without setting waiting, because clear follows at once and
        // wipes the session.
        var packet = new BookActionPacket(token, sequence + 1, BookActionPacket.Action.CLOSE, "");
        clear();
        return Optional.of(packet);
    }

    public void clear() {
        token = null;
        sequence = -1;
        waiting = false;
        result = null;
    }
}
