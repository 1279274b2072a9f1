/*
 * Opens the deconstruction table's container menu, laid out as the table slot followed by 27
 * main-inventory and 9 hotbar slots. Two data slots stream the countdown and the pending aspect
 * from the table on the server into fields on the client. The buffer constructor resolves the
 * table through MenuBlockEntities.resolve and then delegates to the main constructor. Closing the
 * menu, or pressing button 1, claims the pending aspect for the viewer.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

public class DeconstructionTableMenu extends AbstractContainerMenu {

    private final DeconstructionTableBlockEntity table;
    private final Player viewer;
    private int time;
    private int aspectId;

    public DeconstructionTableMenu(int id, Inventory inventory, FriendlyByteBuf data)
    {
        this(id, inventory, MenuBlockEntities.resolve(inventory, data, DeconstructionTableBlockEntity.class, TCArcane.DECONSTRUCTION_TABLE.get(), DeconstructionTableBlockEntity::new));
    }

    public DeconstructionTableMenu(int id, Inventory inventory, DeconstructionTableBlockEntity table)
    {
        super(TCArcane.DECONSTRUCTION_TABLE_MENU.get(), id);
        this.table = table;
        viewer = inventory.player;
        // Slot 0 applies the table's placement check, so the menu refuses the same items the table
        // does.
        addSlot(new Slot(table, 0, 64, 16) {
            @Override
            public boolean mayPlace(ItemStack stack)
            {
                return table.canPlaceItem(0, stack);
            }
        });
        // Menu indices 1–27 hold inventory slots 9–35 and 28–36 hold hotbar slots 0–8;
        // quickMoveStack relies on these ranges.
        for (var row = 0; row < 3; ++row)
            for (var column = 0; column < 9; ++column)
                addSlot(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        for (var column = 0; column < 9; ++column)
            addSlot(new Slot(inventory, column, 8 + column * 18, 142));

        // On the server each data slot reads live table state. On the client it returns the last
        // value written by set.
        var client = inventory.player.level().isClientSide;
        addDataSlot(new DataSlot() {
            @Override public int get()
            {
                return client ? time : table.remaining();
            }

            @Override public void set(int value)
            {
                time = value;
            }
        });
        addDataSlot(new DataSlot() {
            @Override public int get()
            {
                // The aspect is sent as its 1-based index in the catalog list, with 0 meaning
                // none; the third aspect is sent as 3.
                return client ? aspectId : table.pending() == null ? 0 : TCAspects.catalog().all().indexOf(table.pending()) + 1;
            }

            @Override public void set(int value)
            {
                aspectId = value;
            }
        });
    }

    public DeconstructionTableBlockEntity table()
    {
        return table;
    }

    public int remaining()
    {
        return time;
    }

    public Aspect pending()
    {
        var aspects = TCAspects.catalog().all();
        // Decodes that index. 0 or an out-of-range value gives null.
        return aspectId > 0 && aspectId <= aspects.size() ? aspects.get(aspectId - 1) : null;
    }

    @Override
    public boolean stillValid(Player player)
    {
        return table.stillValid(player);
    }

    @Override
    public void removed(Player player)
    {
        // Uses the viewer captured at construction. This applies only on the server, and claim
        // does nothing unless its checks pass.
        if (viewer instanceof ServerPlayer serverPlayer)
            table.claim(serverPlayer);
        super.removed(player);
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId)
    {
        // Only button 1 triggers a claim, on the server.
        return buttonId == 1 && player instanceof ServerPlayer serverPlayer && table.claim(serverPlayer);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index)
    {
        if (!stillValid(player) || index < 0 || index >= slots.size())
            return ItemStack.EMPTY;

        var slot = slots.get(index);
        if (!slot.hasItem())
            return ItemStack.EMPTY;

        var stack = slot.getItem();
        var original = stack.copy();
        // Items from the table go to any player slot (1–36, end exclusive). Items from the player
        // inventory go into the table if allowed, otherwise between main and hotbar. For example,
        // an unacceptable item at index 5 goes to 28–36.
        var moved = index == 0 ? moveItemStackTo(stack, 1, 37, false)
            : slots.get(0).mayPlace(stack) ? moveItemStackTo(stack, 0, 1, false)
            : index < 28 ? moveItemStackTo(stack, 28, 37, false)
            : moveItemStackTo(stack, 1, 28, false);
        // Returning EMPTY when nothing moved ends the caller's repeated quick-move.
        if (!moved || stack.getCount() == original.getCount())
            return ItemStack.EMPTY;

        if (stack.isEmpty())
            slot.set(ItemStack.EMPTY);
        else
            slot.setChanged();
        slot.onTake(player, stack);
        return original;
    }
}
