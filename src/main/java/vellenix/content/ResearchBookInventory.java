/*
 * Decides whether a player may have a note for a research and, if so, writes it. The checks run in
 * a fixed order and the first that fails gives the Result's status, so a research that is both a
 * mirror and complete reports MIRROR. Only when every check passes are one paper and one ink use
 * spent. The new note then goes into the inventory, or is dropped at the player when the inventory
 * cannot take it.
 */
package vellenix.content;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchBookActions;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNotes;
import vellenix.research.ResearchRules;

/**
 * The research book's use of the player's inventory: writing a research note for research learned
 * at the research table, from one paper and one use of the scribing tools the player carries.
 */
public final class ResearchBookInventory {
    /**
     * CREATED: the note was written and given. HIDDEN: the research is unknown or not shown in the
     * book. MIRROR: it is a mirror row. COMPLETE: already known. LOCKED: prerequisites unmet.
     * PURCHASE: at this difficulty it is bought, not noted. HAS_NOTE: the player carries a note for
     * it already. MATERIALS: no paper, or no scribing tools with ink. UNSOLVABLE: no note that can
     * be solved could be made for it.
     */
    public enum Status { CREATED, HIDDEN, MIRROR, COMPLETE, LOCKED, PURCHASE, HAS_NOTE, MATERIALS, UNSOLVABLE }

    /** The note is present exactly when it was created. */
    public record Result(Status status, Optional<ResearchNote> note) {
        /**
         * Rejects a null status and any pairing other than CREATED with a note or another status
         * with none, so note() always agrees with created().
         */
        public Result {
            Objects.requireNonNull(status);
            if (note.isPresent() != (status == Status.CREATED)) throw new IllegalArgumentException("A note goes with CREATED only");
        }

        public boolean created() { return status == Status.CREATED; }

        static Result refused(Status status) { return new Result(status, Optional.empty()); }
    }

    private ResearchBookInventory() {}

    /**
     * Checks the research as the book shows it to this knowledge, then the main and offhand slots
     * (as the book's hint does); the knowledge itself is only read.
     */
    public static Result requestNote(ServerPlayer player, PlayerKnowledge knowledge, String key, int difficulty) {
        ResearchCatalog catalog = ResearchCatalogs.catalog();
        ResearchBookActions actions = new ResearchBookActions(TCAspects.catalog(), catalog, ResearchCatalogs::enabled);
        // An unknown key and a research the book hides from this knowledge both end here as
        // HIDDEN.
        Optional<ResearchDefinition> found = catalog.find(key).filter(entry -> actions.visible(knowledge, entry));
        if (found.isEmpty()) return Result.refused(Status.HIDDEN);
        ResearchDefinition research = found.get();
        ResearchRules rules = new ResearchRules(catalog, ResearchCatalogs::enabled);
        if (research.mirror()) return Result.refused(Status.MIRROR);
        if (rules.completed(knowledge, key)) return Result.refused(Status.COMPLETE);
        if (!rules.prerequisites(knowledge, key)) return Result.refused(Status.LOCKED);
        // The difficulty picks the route; any route other than a note, such as buying, gives
        // PURCHASE.
        if (ResearchBookActions.route(research, difficulty) != ResearchBookActions.Route.NOTE) return Result.refused(Status.PURCHASE);
        Inventory inventory = player.m_150109_();
        ItemStack paper = ItemStack.f_41583_, tools = ItemStack.f_41583_;
        // Main slots first, then the offhand.
        for (var list : List.of(inventory.f_35974_, inventory.f_35976_)) {
            for (ItemStack stack : list) {
                // An existing note for this key ends the scan at once, so HAS_NOTE wins over
                // MATERIALS even when paper is missing.
                if (stack.m_41720_() instanceof ResearchNotesItem && ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog())
                        .note().filter(note -> note.key().equals(key)).isPresent()) return Result.refused(Status.HAS_NOTE);
                // Only the first paper and the first tools with ink are kept; dry tools are passed
                // over.
                if (paper.m_41619_() && stack.m_150930_(Items.f_42516_)) paper = stack;
                if (tools.m_41619_() && ScribingToolsItem.ink(stack) > 0) tools = stack;
            }
        }
        if (paper.m_41619_() || tools.m_41619_()) return Result.refused(Status.MATERIALS);
        // The note is made before anything is spent, so UNSOLVABLE costs the player nothing.
        Optional<ResearchNote> note = new ResearchNotes(TCAspects.catalog())
                .create(research, TCConfig.SERVER.randomizedResearchNotes.get(), player.m_217043_()::m_188503_);
        if (note.isEmpty()) return Result.refused(Status.UNSOLVABLE);
        paper.m_41774_(1);
        // Raising the wear by one spends one ink use, since ink is the maximum wear minus the
        // wear: with maximum 100 and wear 30, ink goes from 70 to 69.
        tools.m_41721_(tools.m_41773_() + 1);
        ItemStack written = ResearchNotesItem.create(note.get());
        if (!inventory.m_36054_(written)) player.m_36176_(written, false);
        return new Result(Status.CREATED, note);
    }
}
