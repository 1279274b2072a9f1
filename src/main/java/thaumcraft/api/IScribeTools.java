package thaumcraft.api;

import net.minecraft.world.item.ItemStack;

/** An item that holds the ink research notes are written with. */
public interface IScribeTools {
    /** Leaves the stack holding this much ink. */
    void setInk(ItemStack stack, int ink);
}
