/*
 * Container menu for the focal manipulator that pairs the block entity's single focus slot with
 * the player's 36 inventory slots. The client builds it from the opening data through
 * MenuBlockEntities.resolve, and the server builds it from the block entity directly. Both lay out
 * the same slots in the same order, so slot indices match on both sides. Button clicks and
 * validity checks go to the table, and shift-click moves stacks by ranges of slot index.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Slot 0 is the manipulator's focus, 1–27 the main inventory and 28–36 the hotbar. A screen button
 * starts the upgrade whose id is the button id (the game's menu button packet carries it).
 */
public class FocalManipulatorMenu extends AbstractContainerMenu {
    private final FocalManipulatorBlockEntity table;

    public FocalManipulatorMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        // Gives resolve the opening data, the entity class, FOCAL_BLOCK and a
        // FocalManipulatorBlockEntity constructor, then passes whatever table it returns to the
        // main constructor.
        this(id, inventory, MenuBlockEntities.resolve(inventory, data, FocalManipulatorBlockEntity.class, TCArcane.FOCAL_BLOCK.get(), FocalManipulatorBlockEntity::new));
    }

    public FocalManipulatorMenu(int id, Inventory inventory, FocalManipulatorBlockEntity table) {
        super(TCArcane.FOCAL_MENU.get(), id);
        this.table = table;
        // The focus slot accepts only what the table accepts for index 0 through m_7013_, so a
        // hand-placed item and a shift-click follow the same rule.
        m_38897_(new Slot(table, 0, 80, 26) {
            @Override public boolean m_5857_(ItemStack stack) { return table.m_7013_(0, stack); }
        });
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        // Hotbar indices 0 to 8 become menu slots 28 to 36, all at y 142.
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
    }

    public FocalManipulatorBlockEntity table() { return table; }

    @Override public boolean m_6875_(Player player) { return table.m_6542_(player); }

    /** The manipulator refuses what it cannot start (a running job, an upgrade that does not apply, too little experience). */
    @Override public boolean m_6366_(Player player, int id) { return table.start(player, id); }

    /** Shift-click: the focus goes to the player; a focus from the player goes into the empty table, anything else between main inventory and hotbar. */
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // Ranges are end-exclusive. From slot 0, the focus tries 1 to 36 with the last argument
        // true. Otherwise, an item the focus slot accepts goes there, but only while that slot is
        // empty. Anything else moves from main slots 1 to 27 to the hotbar 28 to 36, or from the
        // hotbar back to 1 to 27.
        boolean moved = index == 0 ? m_38903_(stack, 1, 37, true)
                : f_38839_.get(0).m_5857_(stack) && !f_38839_.get(0).m_6657_() ? m_38903_(stack, 0, 1, false)
                : index < 28 ? m_38903_(stack, 28, 37, false) : m_38903_(stack, 1, 28, false);
        // When nothing moved, the slot is left as it was and the empty stack is returned instead
        // of the copy.
        if (!moved) return ItemStack.f_41583_;
        // An emptied source slot is set to the empty stack; a slot that was only partly moved is
        // just marked through m_6654_.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, stack);
        return original;
    }
}
