// Stand-in for Minecraft's Slot (host): one slot of a menu, a view on one slot of a container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Each SRG member forwards to its official twin, which holds the behaviour, so an override under either name runs. */
public class Slot {
    private final int slot;
    public final Container f_40218_; // container
    public int f_40219_; // index: the slot's place in its menu, set when the menu adds it
    public final int f_40220_; // x
    public final int f_40221_; // y

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public int m_150661_() { return getContainerSlot(); } // getContainerSlot
    public int getContainerSlot() { return slot; }

    public boolean m_5857_(ItemStack stack) { return mayPlace(stack); } // mayPlace
    public boolean mayPlace(ItemStack stack) { return true; }
    public boolean m_8010_(Player player) { return mayPickup(player); } // mayPickup
    public boolean mayPickup(Player player) { return true; }

    public ItemStack m_7993_() { return getItem(); } // getItem
    public ItemStack getItem() { return f_40218_.m_8020_(slot); }
    public boolean m_6657_() { return hasItem(); } // hasItem
    public boolean hasItem() { return !m_7993_().m_41619_(); }

    public void m_5852_(ItemStack stack) { set(stack); } // set
    public void set(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }
    public void m_6654_() { setChanged(); } // setChanged
    public void setChanged() { f_40218_.m_6596_(); }

    public int m_6641_() { return getMaxStackSize(); } // getMaxStackSize
    public int getMaxStackSize() { return f_40218_.m_6893_(); }
    /** What this slot takes of the stack's kind: the smaller of its own limit and the stack's. */
    public int m_5866_(ItemStack stack) { return getMaxStackSize(stack); } // getMaxStackSize
    public int getMaxStackSize(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }

    public ItemStack m_6201_(int amount) { return remove(amount); } // remove
    public ItemStack remove(int amount) { return f_40218_.m_7407_(slot, amount); }

    /** Called after a player took the stack out; the container is told it changed. */
    public void m_142406_(Player player, ItemStack stack) { onTake(player, stack); } // onTake
    public void onTake(Player player, ItemStack stack) { m_6654_(); }

    /** Inactive slots are hidden and take no clicks. */
    public boolean m_6659_() { return isActive(); } // isActive
    public boolean isActive() { return true; }
}
