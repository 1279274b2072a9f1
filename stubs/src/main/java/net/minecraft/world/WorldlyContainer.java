// Stand-in for Minecraft's WorldlyContainer (host): a container whose slots differ by the face they are reached from.
package net.minecraft.world;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

public interface WorldlyContainer extends Container {
    int[] m_7071_(Direction face); // getSlotsForFace
    boolean m_7155_(int slot, ItemStack stack, Direction face); // canPlaceItemThroughFace
    boolean m_7157_(int slot, ItemStack stack, Direction face); // canTakeItemThroughFace
}
