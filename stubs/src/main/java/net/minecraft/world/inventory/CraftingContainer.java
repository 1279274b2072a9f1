// Stand-in for Minecraft's CraftingContainer (host): the slots of a crafting grid.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
    // A class names either the SRG or the official form; each forwards to the other.
    default int m_39347_() { return getWidth(); } // getWidth
    default int m_39346_() { return getHeight(); } // getHeight
    default int getWidth() { return m_39347_(); }
    default int getHeight() { return m_39346_(); }
}
