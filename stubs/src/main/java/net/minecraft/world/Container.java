// Stand-in for Minecraft's Container (host): a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Files implement it under either name. The size, getItem, setItem and setChanged twins forward to
 * each other (a class names one of each); for the rest the SRG member forwards to its official twin,
 * which holds the plain behaviour.
 */
public interface Container {
    default int m_6643_() { return getContainerSize(); } // getContainerSize
    default ItemStack m_8020_(int slot) { return getItem(slot); } // getItem
    default void m_6836_(int slot, ItemStack stack) { setItem(slot, stack); } // setItem
    default void m_6596_() { setChanged(); } // setChanged

    default int m_6893_() { return getMaxStackSize(); } // getMaxStackSize
    default boolean m_7013_(int slot, ItemStack stack) { return canPlaceItem(slot, stack); } // canPlaceItem
    default boolean m_7983_() { return isEmpty(); } // isEmpty
    default ItemStack m_7407_(int slot, int amount) { return removeItem(slot, amount); } // removeItem
    default ItemStack m_8016_(int slot) { return removeItemNoUpdate(slot); } // removeItemNoUpdate
    default boolean m_6542_(Player player) { return stillValid(player); } // stillValid
    default void m_6211_() { clearContent(); } // clearContent
    /** startOpen and stopOpen: a player's menu on the container opened or closed; a chest counts its viewers, most containers do nothing. */
    default void m_5856_(Player player) {} // startOpen
    default void m_5785_(Player player) {} // stopOpen

    default int getContainerSize() { return m_6643_(); }
    default ItemStack getItem(int slot) { return m_8020_(slot); }
    default void setItem(int slot, ItemStack stack) { m_6836_(slot, stack); }
    default void setChanged() { m_6596_(); }
    default int getMaxStackSize() { return 64; }
    default boolean canPlaceItem(int slot, ItemStack stack) { return true; }

    /** No slot holds anything. */
    default boolean isEmpty() {
        // The game's Container gives isEmpty, removeItem, removeItemNoUpdate and clearContent no
        // bodies, so every container supplies them; these defaults exist only in this stub.
        for (int slot = 0; slot < m_6643_(); slot++) if (!m_8020_(slot).m_41619_()) return false;
        return true;
    }

    /** Splits up to amount off the slot's stack; what stays behind is still the slot's. */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_255036_(Math.min(amount, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        m_6596_();
        return taken;
    }

    /** The whole stack leaves the slot. */
    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    /**
     * A container that belongs to no block or entity stays usable. One that overrides the SRG twin
     * instead answers through it, so a call under either name reaches its check.
     */
    default boolean stillValid(Player player) {
        try {
            if (getClass().getMethod("m_6542_", Player.class).getDeclaringClass() != Container.class) return m_6542_(player);
        } catch (NoSuchMethodException impossible) {
            throw new IllegalStateException(impossible);
        }
        // Without an override this gives true, where in the game stillValid has no default body
        // and each container must decide.
        return true;
    }

    default void clearContent() { for (int slot = 0; slot < m_6643_(); slot++) m_6836_(slot, ItemStack.f_41583_); }
}
