/*
 * Runs on the server when the client asks to see a research in its book. The key is checked as the
 * record is built. handle then scans the sender's inventory slot by slot. It hands the first book
 * it finds, bound to that slot and to the server's knowledge data, to ResearchBookSessions
 * together with the key. At most one session opens per request.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.ThaumonomiconItem;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchBookSessions;
import vellenix.research.ServerResearchBook;

/**
 * Asks the server to open the research book the player carries, at a research: the inventory
 * lookup's request. The book opens from its slot, never as a cheat sheet.
 */
public record BookRecipeRequest(String research) {
    /**
     * Unlike BookOpenPacket, the empty key is refused here (at least 1 character), since a lookup
     * must name a research.
     */
    public BookRecipeRequest {
        // The same key rules as BookOpenPacket, which carries the key back.
        if (research == null || research.contains("..") || !research.matches("[A-Za-z0-9_:./-]{1,128}"))
            throw new IllegalArgumentException("Invalid book lookup");
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(research, 128);
    }

    public static BookRecipeRequest decode(FriendlyByteBuf buffer) {
        var value = new BookRecipeRequest(buffer.m_130136_(128));
        if (buffer.isReadable()) throw new IllegalArgumentException("Trailing book lookup data");
        return value;
    }

    /** Opens the first book in slot order; a player carrying none gets nothing. */
    public void handle(ServerPlayer player) {
        if (player == null) return;
        Inventory inventory = player.m_150109_();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            // The same ThaumonomiconItem::book test is passed to ServerResearchBook, so the
            // session gets the test this scan used.
            if (!ThaumonomiconItem.book(inventory.m_8020_(slot))) continue;
            ResearchBookSessions.open(player, new ServerResearchBook(player, slot, ThaumonomiconItem::book,
                    KnowledgeSavedData.get(player.m_20194_()), ThaumonomiconItem::settings), research);
            // Stops at the first match, so a second book further along the inventory is never
            // opened.
            return;
        }
    }
}
