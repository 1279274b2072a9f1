/*
 * Guards the requests a client sends while a research book is open: each opening gets a random
 * token, and authorize lets a request through only from the same player object, with that token, a
 * strictly larger sequence number and the book still in place. The book is found through a
 * supplier set up by the hand or slot constructor and is read again on every check, so moving or
 * swapping the book ends the session at the next request. Once closed, a session never reopens.
 */
package vellenix.research;

import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Ties one opening of the research book to its player, to the hand or inventory slot the book is
 * in, to a token and to the sequence of the requests let through.
 */
public final class ServerResearchBookSession {
    /**
     * Why a request is refused; NONE lets it through. PLAYER: another player (or another instance
     * of the owner) sent it. TOKEN: it names another opening. SEQUENCE: it is not newer than the
     * last request let through. CLOSED: the session has ended. BOOK: the book has left the hand or
     * slot it was opened from, or its owner is gone, which ends the session.
     */
    public enum Rejection { NONE, PLAYER, TOKEN, SEQUENCE, CLOSED, BOOK }

    private final ServerPlayer player;
    private final Supplier<ItemStack> book;
    private final Predicate<ItemStack> allowedBook;
    private final UUID token = UUID.randomUUID();
    /** The client numbers its requests from 0. */
    private long sequence = -1;
    private boolean closed;

    public ServerResearchBookSession(ServerPlayer player, InteractionHand hand, Predicate<ItemStack> allowedBook) {
        // The lambda runs on every check, not once, so it always reads what that hand holds at
        // that moment.
        this(player, () -> player.m_21120_(hand), allowedBook);
    }

    public ServerResearchBookSession(ServerPlayer player, int slot, Predicate<ItemStack> allowedBook) {
        this(player, () -> player.m_150109_().m_8020_(slot), allowedBook);
        // The supplier is only called later, so checking the slot after delegating still rejects a
        // bad index before the book is ever read.
        if (slot < 0 || slot >= player.m_150109_().m_6643_()) throw new IllegalArgumentException("Invalid book slot " + slot);
    }

    private ServerResearchBookSession(ServerPlayer player, Supplier<ItemStack> book, Predicate<ItemStack> allowedBook) {
        this.player = player;
        this.book = book;
        this.allowedBook = allowedBook;
    }

    public UUID token() { return token; }

    /** Open, with its owner alive in the world and the book still where it was opened from. */
    public boolean valid() {
        // Because of short-circuiting, the book predicate runs only for an open session whose two
        // player checks pass.
        return !closed && player.m_6084_() && !player.m_213877_() && allowedBook.test(book.get());
    }

    public void close() { closed = true; }

    /**
     * Checks the sender, the token and the sequence, in that order, before the book itself; only a
     * request let through advances the sequence.
     */
    public Rejection authorize(ServerPlayer sender, UUID token, long sequence) {
        if (closed) return Rejection.CLOSED;
        // Compared by identity, so a different ServerPlayer object for the same account is refused
        // as well.
        if (sender != player) return Rejection.PLAYER;
        if (!this.token.equals(token)) return Rejection.TOKEN;
        // Equal numbers are refused too: after request 4 passes, a replayed 4 or a 3 returns
        // SEQUENCE, while 7 passes, so gaps are allowed.
        if (sequence <= this.sequence) return Rejection.SEQUENCE;
        if (!valid()) {
            // From here on, even a correct request from the owner with the right token returns
            // CLOSED.
            close();
            return Rejection.BOOK;
        }
        this.sequence = sequence;
        return Rejection.NONE;
    }
}
