/*
 * Item for research notes. create makes a one-item stack and writes the note into its tag, where
 * ResearchNoteNbt.read later finds it.
 */
package vellenix.content;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;

/** A research note: the puzzle for one research, kept in the stack's tag by ResearchNoteNbt. */
public class ResearchNotesItem extends Item {
    public ResearchNotesItem() {
        super(new Item.Properties());
    }

    public static ItemStack create(ResearchNote note) {
        ItemStack stack = new ItemStack(TCItems.RESEARCH_NOTES.get());
        ResearchNoteNbt.write(stack.m_41784_(), note);
        return stack;
    }
}
