// Stand-in for Minecraft's WorldlyContainer (host): a container whose slots differ by the face they are reached from.
package net.minecraft.world;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

/** Files implement it under either name; each name forwards to the other, so a class implements one of each. */
public interface WorldlyContainer extends Container {
    default int[] m_7071_(Direction face) { return getSlotsForFace(face); } // getSlotsForFace
    default boolean m_7155_(int slot, ItemStack stack, Direction face) { return canPlaceItemThroughFace(slot, stack, face); } // canPlaceItemThroughFace
    default boolean m_7157_(int slot, ItemStack stack, Direction face) { return canTakeItemThroughFace(slot, stack, face); } // canTakeItemThroughFace

    default int[] getSlotsForFace(Direction face) { return m_7071_(face); }
    default boolean canPlaceItemThroughFace(int slot, ItemStack stack, Direction face) { return m_7155_(slot, stack, face); }
    default boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction face) { return m_7157_(slot, stack, face); }
}
