// Stand-in for Minecraft's Inventory (host): a player's 36 main slots, 4 armour slots and the offhand slot (40), in that order.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final Player f_35978_; // player
    public final Player player;
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_); // items: main slots, 0-8 the hotbar
    private final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_); // offhand
    /** The three lists in slot order: main 0-35, armour 36-39, offhand 40. */
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, f_35976_);
    public int f_35977_; // selected

    public Inventory(Player player) { f_35978_ = this.player = player; }

    public int m_6643_() { return 41; } // getContainerSize

    public ItemStack m_8020_(int slot) { // getItem
        for (NonNullList<ItemStack> list : compartments) {
            if (slot >= 0 && slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    public void m_6836_(int slot, ItemStack stack) { // setItem
        int index = slot;
        for (NonNullList<ItemStack> list : compartments) {
            if (index >= 0 && index < list.size()) {
                list.set(index, stack);
                return;
            }
            index -= list.size();
        }
        // The game silently ignores a slot past the end; here it throws.
        throw new IndexOutOfBoundsException("Slot " + slot);
    }

    /** Each tick: every stack's inventory tick, with its index in its own list (selected when it equals the hotbar selection, as in the game), then Forge's armour tick for worn stacks. */
    public void m_36068_() { // tick
        for (NonNullList<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++)
                if (!list.get(i).m_41619_()) list.get(i).m_41720_().m_6883_(list.get(i), f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
        for (ItemStack stack : armor) if (!stack.m_41619_()) stack.m_41720_().onArmorTick(stack, f_35978_.m_9236_(), f_35978_);
    }

    /**
     * add: tops up main-slot stacks of the same item and tag, then fills empty main slots; the
     * stack keeps what did not fit, and the answer is whether all of it went in.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // The game first tops up the selected hotbar stack, then the offhand, then other main
        // slots. It also marks added stacks with a pop animation and lets creative players take
        // everything in. Here only main slots are used, in index order.
        for (ItemStack held : f_35974_) {
            if (held.m_41619_() || !ItemStack.m_150942_(held, stack)) continue;
            int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
            if (moved <= 0) continue;
            held.m_41764_(held.m_41613_() + moved);
            stack.m_41774_(moved);
            if (stack.m_41619_()) return true;
        }
        for (int slot = 0; slot < f_35974_.size(); slot++) {
            if (!f_35974_.get(slot).m_41619_()) continue;
            int moved = Math.min(stack.m_41613_(), stack.m_41741_());
            f_35974_.set(slot, stack.m_255036_(moved));
            stack.m_41774_(moved);
            if (stack.m_41619_()) return true;
        }
        return false;
    }

    /** Marks the inventory changed; nothing here saves or sends it on its own. */
    public void m_6596_() {} // setChanged
    public void setChanged() { m_6596_(); }
}
