/*
 * Opens a server-side research book session when the item is used. The session gets predicates
 * that say whether a stack still counts as a book or as a cheat book, the knowledge store, and a
 * settings supplier. There are two editions, chosen by the cheat flag; whether cheating is allowed
 * is read from the server config through settings(), not from the item.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchBookSessions;
import vellenix.research.ServerResearchBook;

/**
 * The Thaumonomicon: using it opens the player's research book. The cheat-sheet edition, where the
 * server allows it, completes every research on opening.
 */
public class ThaumonomiconItem extends Item {
    /**
     * Fixed per item instance; cheatBook reads it through the stack's item.
     */
    private final boolean cheat;

    public ThaumonomiconItem(boolean cheat) {
        super(new Item.Properties().m_41487_(1));
        this.cheat = cheat;
    }

    /** Any edition keeps a book session open. */
    public static boolean book(ItemStack stack) {
        // True for both editions, since it tests only the class.
        return stack.m_41720_() instanceof ThaumonomiconItem;
    }

    public static boolean cheatBook(ItemStack stack) {
        // True only for an instance built with cheat set.
        return stack.m_41720_() instanceof ThaumonomiconItem book && book.cheat;
    }

    /** Read on every request, so a changed server config applies to books already open. */
    public static ServerResearchBook.Settings settings() {
        return new ServerResearchBook.Settings(TCConfig.SERVER.researchDifficulty.get(),
                TCConfig.SERVER.allowCheatSheet.get(), TCConfig.SERVER.disableWarp.get());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the server opens a session. The book, cheat-book and settings checks are passed as
        // method references, so the session can run them again later.
        if (player instanceof ServerPlayer server)
            ResearchBookSessions.open(server, new ServerResearchBook(server, hand, ThaumonomiconItem::book,
                    ThaumonomiconItem::cheatBook, KnowledgeSavedData.get(server.m_20194_()), ThaumonomiconItem::settings), "");
        // The held stack comes back unchanged on both sides; nothing is used up.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
