// Stand-in for Minecraft's CompoundContainer (host): two containers seen as one, the first's slots before the second's (a double chest).
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's CompoundContainer, this stub has no contains(Container) test for whether a
 * given container is one of its two halves.
 */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override public int m_6643_() { return first.m_6643_() + second.m_6643_(); } // getContainerSize
    @Override public ItemStack m_8020_(int slot) { return slot < first.m_6643_() ? first.m_8020_(slot) : second.m_8020_(slot - first.m_6643_()); } // getItem
    @Override public void m_6836_(int slot, ItemStack stack) { // setItem
        if (slot < first.m_6643_()) first.m_6836_(slot, stack);
        else second.m_6836_(slot - first.m_6643_(), stack);
    }
    @Override public ItemStack m_7407_(int slot, int amount) { return slot < first.m_6643_() ? first.m_7407_(slot, amount) : second.m_7407_(slot - first.m_6643_(), amount); } // removeItem
    @Override public ItemStack m_8016_(int slot) { return slot < first.m_6643_() ? first.m_8016_(slot) : second.m_8016_(slot - first.m_6643_()); } // removeItemNoUpdate
    @Override public boolean m_7013_(int slot, ItemStack stack) { return slot < first.m_6643_() ? first.m_7013_(slot, stack) : second.m_7013_(slot - first.m_6643_(), stack); } // canPlaceItem
    @Override public int m_6893_() { return first.m_6893_(); } // getMaxStackSize
    @Override public void m_6596_() { // setChanged
        first.m_6596_();
        second.m_6596_();
    }
    @Override public boolean m_6542_(Player player) { return first.m_6542_(player) && second.m_6542_(player); } // stillValid
    @Override public void m_5856_(Player player) { // startOpen
        first.m_5856_(player);
        second.m_5856_(player);
    }
    @Override public void m_5785_(Player player) { // stopOpen
        first.m_5785_(player);
        second.m_5785_(player);
    }
    @Override public void m_6211_() { // clearContent
        first.m_6211_();
        second.m_6211_();
    }
}
