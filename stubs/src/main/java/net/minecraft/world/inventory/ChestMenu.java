// Stand-in for Minecraft's ChestMenu (host): a container's rows of nine slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    /** The container hears it was opened; its rows come first, then the player's main slots and hotbar, moved down by the rows past four. */
    public ChestMenu(MenuType<?> type, int id, Inventory inventory, Container container, int rows) {
        // No size check is made here; the game's ChestMenu throws IllegalArgumentException when
        // the container has fewer than rows times nine slots.
        super(type, id);
        this.container = container;
        this.containerRows = rows;
        container.m_5856_(inventory.f_35978_);
        int offset = (rows - 4) * 18;
        for (int row = 0; row < rows; row++)
            for (int column = 0; column < 9; column++) m_38897_(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, 103 + row * 18 + offset));
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 161 + offset));
    }

    public int m_39265_() { return containerRows; } // getRowCount

    @Override public boolean m_6875_(Player player) { return container.m_6542_(player); } // stillValid

    /** Shift-click: from the container into the player's slots (last first), from the player's into the container. */
    @Override public ItemStack m_7648_(Player player, int index) { // quickMoveStack
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        int chestSlots = containerRows * 9;
        boolean moved = index < chestSlots ? m_38903_(stack, chestSlots, f_38839_.size(), true) : m_38903_(stack, 0, chestSlots, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return original;
    }

    /** The container hears the player closed it. */
    @Override public void removed(Player player) {
        super.removed(player);
        container.m_5785_(player);
    }
}
