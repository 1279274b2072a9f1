/*
 * Runs the research table's automatic steps for one player on the server. learn clears a finished
 * note from the notes slot, either teaching its research through a revision-checked replace of the
 * player's knowledge or handing the stack out as discoveries. refill and random both pick research
 * from candidates and pass it to write, which fills an empty notes slot. Slot 0 of the table's
 * items holds the scribing tools and slot 1 the notes, and every step reads and writes these two
 * slots directly.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchBookActions;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNotes;
import vellenix.research.ResearchPreferences;
import vellenix.research.ResearchRules;

/**
 * The research table's auto refill and random research, run on the server for the player at the
 * table: finished notes leave the notes slot (teaching their research to a player who lacks it),
 * dry scribing tools are swapped for inked ones from the player's inventory, and an empty notes
 * slot gets a new note written from one of the player's paper and one use of the table's ink.
 */
public final class ResearchTableAutomation {
    private ResearchTableAutomation() {}

    /** The server allows auto refill. */
    public static boolean unlocked(ServerPlayer player) {
        return TCConfig.SERVER.revival.autoRefill.getAsBoolean();
    }

    /**
     * A finished note or discovery in the notes slot: if the player lacks its research it teaches
     * it and one is used up; otherwise the stack goes into the player's inventory as discoveries.
     * When the inventory is full the rest stays on the table as discoveries and auto refill is
     * switched off. True when the slot changed.
     */
    public static boolean learn(ServerPlayer player, ResearchTableBlockEntity table) {
        ItemStack stack = table.items.getStackInSlot(1);
        // Only a note whose puzzle is complete is handled; any other stack, or an unfinished note,
        // leaves the slot as it is.
        if (!(stack.m_41720_() instanceof ResearchNotesItem)) return false;
        Optional<ResearchNote> note = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog()).note().filter(ResearchNote::complete);
        if (note.isEmpty()) return false;
        KnowledgeSavedData holder = KnowledgeSavedData.get(player.m_20194_());
        // The revision is read before the snapshot and handed to replace. If replace refuses,
        // false is returned with the slot untouched, so no note is used up without the knowledge
        // being stored.
        long revision = holder.revision(player.m_20148_());
        Optional<PlayerKnowledge> known = holder.snapshot(player.m_20148_());
        if (known.isEmpty()) return false;
        PlayerKnowledge next = known.get();
        // A present result is taken as the research newly learned; otherwise the player already
        // has it and the discovery branch below runs.
        if (ResearchCatalogs.progression().completeTrusted(next, note.get().key(), TCConfig.SERVER.disableWarp.get()).isPresent()) {
            if (!holder.replace(player, revision, next, null)) return false;
            ItemStack rest = stack.m_41777_();
            // Only one note is used: a stack of 3 leaves 2 on the table, and an emptied stack is
            // replaced by the empty stack.
            rest.m_41774_(1);
            table.items.setStackInSlot(1, rest.m_41619_() ? ItemStack.f_41583_ : rest);
            player.m_9236_().m_5594_(null, table.m_58899_(), TCSounds.LEARN.get(), SoundSource.BLOCKS, 1, 1);
            return true;
        }
        // The whole stack becomes discovery items, keeping its count and a copy of its tag.
        ItemStack discovery = new ItemStack((Item) TCItems.DISCOVERY.get(), stack.m_41613_());
        discovery.m_41751_(stack.m_41783_().m_6426_());
        // add reports whether everything went in. What it could not place stays in discovery,
        // which is put back into the notes slot.
        boolean moved = player.m_150109_().m_36054_(discovery);
        table.items.setStackInSlot(1, moved ? ItemStack.f_41583_ : discovery);
        if (!moved) {
            player.m_213846_(Component.m_237115_("thaumcraft.auto_research.inventory_full"));
            // Only the third preference, auto refill, is turned off; the sort order and direction
            // are carried over unchanged.
            holder.update(player, player.m_217043_()::m_188503_, knowledge -> {
                ResearchPreferences preferences = knowledge.researchPreferences();
                knowledge.researchPreferences(new ResearchPreferences(preferences.sort(), preferences.descending(), false));
                return null;
            });
        }
        return moved;
    }

    /**
     * Swaps dry or missing scribing tools for inked ones from the player's inventory, then writes
     * a note for the first research the player can note next into an empty notes slot. Only for
     * the table of the menu the player has open.
     */
    public static void refill(ServerPlayer player, ResearchTableBlockEntity table, ResearchTableMenu menu) {
        // Acts only while the player's open menu is the one given and that menu shows this very
        // table.
        if (player.f_36096_ != menu || menu.table() != table) return;
        // Tools with ink stay put. Otherwise the first inked tools in the main inventory trade
        // places with the table's dry or empty stack, which goes into that inventory slot.
        if (ScribingToolsItem.ink(table.items.getStackInSlot(0)) <= 0) {
            List<ItemStack> inventory = player.m_150109_().f_35974_;
            for (int slot = 0; slot < inventory.size(); slot++) {
                if (ScribingToolsItem.ink(inventory.get(slot)) <= 0) continue;
                ItemStack dry = table.items.getStackInSlot(0);
                table.items.setStackInSlot(0, inventory.get(slot));
                inventory.set(slot, dry);
                break;
            }
        }
        List<ResearchDefinition> candidates = candidates(player);
        // Takes the first candidate in catalog order. write does nothing when the notes slot is
        // taken, so a refill with a note already in place only swaps tools.
        if (!candidates.isEmpty()) write(player, table, candidates.get(0));
    }

    /** With the random research feature on, writes a note for a research drawn from those the player can note next. */
    public static boolean random(ServerPlayer player, ResearchTableBlockEntity table) {
        if (!TCConfig.SERVER.revival.randomResearch.getAsBoolean()) return false;
        List<ResearchDefinition> candidates = candidates(player);
        // nextInt(size) draws an index from 0 to size − 1, so with 4 candidates each has a
        // one-in-four chance. Returns false when there are no candidates or write refuses.
        return !candidates.isEmpty() && write(player, table, candidates.get(player.m_217043_().m_188503_(candidates.size())));
    }

    /**
     * Research the player could take a note of now, in catalog order: shown in the book, not a
     * mirror, not a tutorial (it has no aspects to note), not complete, its prerequisites met,
     * learned by note at this difficulty, and with no note for it in the player's inventory or on
     * the table.
     */
    private static List<ResearchDefinition> candidates(ServerPlayer player) {
        // A player without stored knowledge has no candidates.
        Optional<PlayerKnowledge> known = KnowledgeSavedData.get(player.m_20194_()).snapshot(player.m_20148_());
        if (known.isEmpty()) return List.of();
        ResearchCatalog catalog = ResearchCatalogs.catalog();
        ResearchBookActions actions = new ResearchBookActions(TCAspects.catalog(), catalog, ResearchCatalogs::enabled);
        ResearchRules rules = new ResearchRules(catalog, ResearchCatalogs::enabled);
        // Keys of notes carried in the main and offhand slots, so no second note is written for
        // them.
        List<String> noted = new ArrayList<>();
        for (var list : List.of(player.m_150109_().f_35974_, player.m_150109_().f_35976_))
            for (ItemStack stack : list)
                if (stack.m_41720_() instanceof ResearchNotesItem)
                    ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog()).note().ifPresent(note -> noted.add(note.key()));
        return catalog.all().stream()
                .filter(entry -> actions.visible(known.get(), entry) && !entry.mirror() && !entry.tutorial() && !rules.completed(known.get(), entry.key())
                        && rules.prerequisites(known.get(), entry.key())
                        && ResearchBookActions.route(entry, TCConfig.SERVER.researchDifficulty.get()) == ResearchBookActions.Route.NOTE
                        && !noted.contains(entry.key()))
                .toList();
    }

    /** Into an empty notes slot only, for one paper from the inventory and one use of the table's ink. */
    private static boolean write(ServerPlayer player, ResearchTableBlockEntity table, ResearchDefinition research) {
        ItemStack tools = table.items.getStackInSlot(0);
        // Refuses unless the notes slot is empty and the table's tools hold ink.
        if (!table.items.getStackInSlot(1).m_41619_() || ScribingToolsItem.ink(tools) <= 0) return false;
        // Paper is taken only from the main slots, from the first matching stack.
        ItemStack paper = player.m_150109_().f_35974_.stream().filter(stack -> stack.m_150930_(Items.f_42516_)).findFirst().orElse(ItemStack.f_41583_);
        if (paper.m_41619_()) return false;
        Optional<ResearchNote> note = new ResearchNotes(TCAspects.catalog())
                .create(research, TCConfig.SERVER.randomizedResearchNotes.get(), player.m_217043_()::m_188503_);
        // Nothing is spent before the note exists.
        if (note.isEmpty()) return false;
        paper.m_41774_(1);
        // A copy is worn and then set back through setStackInSlot instead of changing the table's
        // stack in place. The cast holds because ink was positive, which ink returns only for
        // ScribingToolsItem.
        ItemStack used = tools.m_41777_();
        ((ScribingToolsItem) used.m_41720_()).setInk(used, ScribingToolsItem.ink(used) - 1);
        table.items.setStackInSlot(0, used);
        table.items.setStackInSlot(1, ResearchNotesItem.create(note.get()));
        // The paper was shrunk in place, so the player's inventory is marked changed.
        player.m_150109_().m_6596_();
        return true;
    }
}
