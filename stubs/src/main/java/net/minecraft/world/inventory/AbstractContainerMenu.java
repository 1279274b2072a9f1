// Stand-in for Minecraft's AbstractContainerMenu (host): a container screen's server side; there is no client here to send its slots to.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Files name members either way. Each SRG member forwards to its official twin, which holds the
 * behaviour, so an override under either name runs; stillValid and quickMoveStack have no behaviour
 * of their own (every menu names one of the two).
 */
public abstract class AbstractContainerMenu {
    /**
     * The menu type given to the constructor is not kept, unlike the game's menu, which stores it
     * for getType.
     */
    public final int f_38840_; // containerId
    /** The menu's slots in the order they were added; both names are the same list. */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_(); // slots
    public final NonNullList<Slot> slots = f_38839_;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    /** The stack on the cursor. */
    private ItemStack carried = ItemStack.f_41583_;

    /** The player's own inventory menu has no type (null) and id 0, as in the game; the type names the screen a client opens. */
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.f_38840_ = containerId; }

    /** addSlot: the slot learns its place in the menu. The SRG name holds the code because menus override it. */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }
    protected Slot addSlot(Slot slot) { return m_38897_(slot); }

    /** addDataSlot: an int the client screen mirrors; the server side reads it through get(). */
    protected DataSlot m_38895_(DataSlot data) { return addDataSlot(data); }
    protected DataSlot addDataSlot(DataSlot data) {
        dataSlots.add(data);
        return data;
    }

    public Slot m_38853_(int index) { return f_38839_.get(index); } // getSlot

    /**
     * Each name only calls the other, so a menu that overrides neither of stillValid or
     * quickMoveStack recurses until StackOverflowError. In the game both are abstract, so such a
     * menu would not compile.
     */
    public boolean m_6875_(Player player) { return stillValid(player); } // stillValid
    public boolean stillValid(Player player) { return m_6875_(player); }

    /** quickMoveStack (shift-click): each menu moves the slot's stack its own way; EMPTY ends the click. */
    public ItemStack m_7648_(Player player, int index) { return quickMoveStack(player, index); }
    public ItemStack quickMoveStack(Player player, int index) { return m_7648_(player, index); }

    /** Sends changed slots and data slots to the viewing client; there is none here, so nothing is sent. */
    public void m_38946_() { broadcastChanges(); } // broadcastChanges
    public void broadcastChanges() {}

    /** slotsChanged: a container behind the slots changed. */
    public void m_6199_(Container container) { m_38946_(); }

    /** clickMenuButton: a screen button; a menu without buttons refuses. */
    public boolean m_6366_(Player player, int id) { return clickMenuButton(player, id); }
    public boolean clickMenuButton(Player player, int id) { return false; }

    /** setItem: the client's copy of a slot is set from the server. */
    public void m_182406_(int slot, int stateId, ItemStack stack) { m_38853_(slot).m_5852_(stack); }

    public ItemStack m_142621_() { return carried; } // getCarried
    public void m_142503_(ItemStack stack) { carried = stack; } // setCarried

    /** canTakeItemForPickAll: whether a double-click gathering items may draw from the slot. */
    public boolean m_5882_(ItemStack stack, Slot slot) { return true; }

    /** removed: the menu closes; what the cursor held goes back into the inventory, or drops when it does not fit. */
    public void m_6877_(Player player) { removed(player); }
    public void removed(Player player) {
        ItemStack held = m_142621_();
        if (held.m_41619_()) return;
        if (!player.m_150109_().m_36054_(held)) player.m_36176_(held, false);
        m_142503_(ItemStack.f_41583_);
    }

    /**
     * moveItemStackTo: moves the stack into slots start (inclusive) to end (exclusive), backwards
     * when reverse: first onto stacks of the same item and tag, then into the first empty slot that
     * takes it. The stack keeps what did not move; the answer is whether anything moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) { return moveItemStackTo(stack, start, end, reverse); }
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1 && !stack.m_41768_()) {
            for (int i = reverse ? end - 1 : start; !stack.m_41619_() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                ItemStack held = slot.m_7993_();
                if (held.m_41619_() || !ItemStack.m_150942_(stack, held)) continue;
                int limit = Math.min(slot.m_6641_(), stack.m_41741_());
                int total = held.m_41613_() + stack.m_41613_();
                if (total <= limit) {
                    stack.m_41764_(0);
                    held.m_41764_(total);
                } else if (held.m_41613_() < limit) {
                    stack.m_41774_(limit - held.m_41613_());
                    held.m_41764_(limit);
                } else continue;
                slot.m_6654_();
                moved = true;
            }
        }
        if (!stack.m_41619_()) {
            for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
                Slot slot = f_38839_.get(i);
                if (!slot.m_7993_().m_41619_() || !slot.m_5857_(stack)) continue;
                int amount = Math.min(stack.m_41613_(), slot.m_6641_());
                slot.m_5852_(stack.m_255036_(amount));
                stack.m_41774_(amount);
                slot.m_6654_();
                moved = true;
                break;
            }
        }
        return moved;
    }

    /**
     * clicked: a click on slot id (-999 is outside the screen). PICKUP with button 0 takes or puts
     * the whole stack, with button 1 half of it or one item; THROW drops one item (button 0) or the
     * whole stack (button 1) of the slot while the cursor is empty.
     */
    public void m_150399_(int id, int button, ClickType type, Player player) { clicked(id, button, type, player); }
    /**
     * This stub knows no QUICK_MOVE click, so a shift-click never reaches quickMoveStack through
     * here; the game's clicked sends it there.
     */
    public void clicked(int id, int button, ClickType type, Player player) {
        if (type == ClickType.PICKUP) pickup(id, button, player);
        else if (type == ClickType.THROW && m_142621_().m_41619_() && id >= 0) {
            Slot slot = f_38839_.get(id);
            ItemStack taken = take(slot, button == 0 ? 1 : slot.m_7993_().m_41613_(), Integer.MAX_VALUE, player);
            if (!taken.m_41619_()) {
                slot.m_142406_(player, taken);
                player.m_36176_(taken, true);
            }
        } else if (type == ClickType.SWAP && id >= 0) swap(f_38839_.get(id), button, player);
    }

    /** A number key on a slot: the slot's stack and that hotbar slot's stack trade places, where the slot allows it. */
    private void swap(Slot slot, int hotbar, Player player) {
        ItemStack inHotbar = player.m_150109_().m_8020_(hotbar), inSlot = slot.m_7993_();
        if (inSlot.m_41619_() ? inHotbar.m_41619_() || !slot.m_5857_(inHotbar) : !slot.m_8010_(player) || !inHotbar.m_41619_() && !slot.m_5857_(inHotbar)) return;
        player.m_150109_().m_6836_(hotbar, inSlot);
        slot.m_5852_(inHotbar);
        if (!inSlot.m_41619_()) slot.m_142406_(player, inSlot);
    }

    /**
     * Unlike the game, neither stack may take over the click first (the game lets items such as
     * bundles do so through ClickAction).
     */
    private void pickup(int id, int button, Player player) {
        ItemStack held = m_142621_();
        if (id == -999) {
            if (held.m_41619_()) return;
            // Outside the screen the cursor drops everything, or one item with the right button.
            if (button == 0) {
                player.m_36176_(held, true);
                m_142503_(ItemStack.f_41583_);
            } else {
                player.m_36176_(held.m_255036_(1), true);
                held.m_41774_(1);
            }
            return;
        }
        if (id < 0) return;
        Slot slot = f_38839_.get(id);
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!held.m_41619_()) m_142503_(insert(slot, held, button == 0 ? held.m_41613_() : 1));
        } else if (slot.m_8010_(player)) {
            if (held.m_41619_()) {
                ItemStack taken = take(slot, button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2, Integer.MAX_VALUE, player);
                if (!taken.m_41619_()) {
                    m_142503_(taken);
                    slot.m_142406_(player, taken);
                }
            } else if (slot.m_5857_(held)) {
                if (ItemStack.m_150942_(inSlot, held)) m_142503_(insert(slot, held, button == 0 ? held.m_41613_() : 1));
                else if (held.m_41613_() <= slot.m_5866_(held)) {
                    // Different items swap places.
                    slot.m_5852_(held);
                    m_142503_(inSlot);
                }
            } else if (ItemStack.m_150942_(inSlot, held)) {
                // A slot that takes nothing (a result) adds to the cursor's stack while it fits.
                ItemStack taken = take(slot, inSlot.m_41613_(), held.m_41741_() - held.m_41613_(), player);
                if (!taken.m_41619_()) {
                    held.m_41764_(held.m_41613_() + taken.m_41613_());
                    slot.m_142406_(player, taken);
                }
            }
        }
        slot.m_6654_();
    }

    /** Up to count (at most limit) items out of the slot through its own remove, if the player may pick them up. */
    private static ItemStack take(Slot slot, int count, int limit, Player player) {
        if (!slot.m_8010_(player)) return ItemStack.f_41583_;
        return slot.m_6201_(Math.min(count, limit));
    }

    /** Puts up to count of the stack into the slot as far as it takes it; returns what stays on the cursor. */
    private static ItemStack insert(Slot slot, ItemStack stack, int count) {
        if (stack.m_41619_() || !slot.m_5857_(stack)) return stack;
        ItemStack inSlot = slot.m_7993_();
        int amount = Math.min(Math.min(count, stack.m_41613_()), slot.m_5866_(stack) - inSlot.m_41613_());
        if (amount <= 0) return stack;
        if (inSlot.m_41619_()) slot.m_5852_(stack.m_255036_(amount));
        else {
            inSlot.m_41764_(inSlot.m_41613_() + amount);
            slot.m_5852_(inSlot);
        }
        stack.m_41774_(amount);
        return stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }
}
