/*
 * Builds a menu around a harness held in the hand. Slot 0 is backed by the inner Jar container,
 * which reads and writes the jar through HoverFuel on the held stack; the player's inventory slots
 * follow. Every access checks attached(), which compares the hand's current stack with the one
 * captured at construction by reference, so swapping or emptying the hand cuts the link. The
 * hotbar slot holding that very stack refuses pickup, and shift-clicks only move items between
 * slot 0 and the inventory.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The hover harness's fuel slot (0), then the player's 36 slots (1-27 main inventory, 28-36 the
 * hotbar). The slot reads and writes the jar in the tag of the harness held in the hand the menu
 * was opened with (HoverFuel), so every change lands in the item at once; the held harness itself
 * cannot be moved while the menu is open, and once the hand holds anything else the slot is empty
 * and the menu closes.
 */
public class HoverHarnessMenu extends AbstractContainerMenu {
    private final Player player;
    private final InteractionHand hand;
    /**
     * Captured once and compared by reference, so an equal copy of the harness in the hand does
     * not count as attached.
     */
    private final ItemStack host;

    /**
     * The client-side constructor; the hand comes from the extra data the item wrote when it
     * opened the screen.
     */
    public HoverHarnessMenu(int id, Inventory inventory, FriendlyByteBuf data) { this(id, inventory, data.m_130066_(InteractionHand.class)); }

    public HoverHarnessMenu(int id, Inventory inventory, InteractionHand hand) {
        super(TCArcane.HOVER_HARNESS_MENU.get(), id);
        this.player = inventory.f_35978_;
        this.hand = hand;
        this.host = player.m_21120_(hand);
        m_38897_(new Slot(new Jar(), 0, 80, 32) {
            @Override public boolean m_5857_(ItemStack stack) { return attached() && HoverFuel.accepts(stack); }
            @Override public boolean m_8010_(Player who) { return attached(); }
        });
        // Main inventory indexes 9 to 35 become menu slots 1 to 27, in three rows of nine.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        // Hotbar indexes 0 to 8 become menu slots 28 to 36, in a row below the main rows.
        for (int column = 0; column < 9; column++)
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142) {
                // Picking up is refused only when this slot holds the very stack the menu edits,
                // which pins the open harness in place.
                @Override public boolean m_8010_(Player who) { return m_7993_() != host; }
            });
    }

    /** Whether the hand still holds the harness the menu was opened on. */
    private boolean attached() { return !host.m_41619_() && player.m_21120_(hand) == host; }

    @Override public boolean m_6875_(Player who) { return attached(); } // stillValid

    /** Shift-click: the jar goes to the inventory, a jar from the inventory into the empty fuel slot. */
    @Override public ItemStack m_7648_(Player who, int index) { // quickMoveStack
        Slot slot = f_38839_.get(index);
        // An empty or locked slot returns EMPTY, which tells the caller nothing moved.
        if (!slot.m_6657_() || !slot.m_8010_(who)) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        // From slot 0 the jar goes to slots 1 to 36, filled from the last slot backwards; from any
        // other slot the stack can only go to slot 0. If nothing can move, EMPTY is returned.
        if (index == 0 ? !m_38903_(stack, 1, f_38839_.size(), true) : !m_38903_(stack, 0, 1, false)) return ItemStack.f_41583_;
        // The fuel slot hands out a fresh stack each read, so what stayed behind is written back.
        slot.m_5852_(stack.m_41619_() ? ItemStack.f_41583_ : stack);
        // The copy taken before the move is returned, so a non-empty result tells the caller that
        // something moved.
        return before;
    }

    /** The harness's jar as a one-slot container; a detached harness shows and takes nothing. */
    private final class Jar implements Container {
        @Override public int getContainerSize() { return 1; }
        @Override public ItemStack getItem(int slot) { return attached() ? HoverFuel.jar(host) : ItemStack.f_41583_; }
        @Override public void setItem(int slot, ItemStack stack) { if (attached()) HoverFuel.setJar(host, stack); }
        /**
         * Nothing to do here, because every change has already been written into the harness tag
         * by setItem.
         */
        @Override public void setChanged() {}
        /**
         * Limits the fuel slot to one jar.
         */
        @Override public int getMaxStackSize() { return 1; }

        @Override public ItemStack removeItem(int slot, int amount) {
            ItemStack jar = getItem(slot);
            // Any positive amount takes the whole jar, since the slot never holds more than one.
            if (jar.m_41619_() || amount <= 0) return ItemStack.f_41583_;
            HoverFuel.setJar(host, ItemStack.f_41583_);
            return jar;
        }

        @Override public ItemStack removeItemNoUpdate(int slot) { return removeItem(slot, 1); }
        @Override public boolean stillValid(Player who) { return attached(); }
    }
}
