/*
 * Builds the alchemical furnace's container menu: two furnace slots, the player's 36 slots, and
 * five integer gauges synced to the client. On the server each data slot reads the live furnace
 * through read. On the client it returns what the last sync stored in received, so value and the
 * data slots give the same answer on either side. The packet constructor resolves the furnace from
 * the opening data and hands it to the main constructor. Shift-clicks go through m_7648_, which
 * sends furnace items to the inventory and inventory items to the fuel or input slot.
 */
package vellenix.content;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The alchemical furnace's menu: the input slot (0), the fuel slot (1), then the player's 36 slots.
 * Five data slots carry the furnace's gauges to the client: cook progress (0), burn time (1), max
 * burn time (2), essentia held (3) and the cook time the item needs (4).
 */
public class AlchemyFurnaceMenu extends AbstractContainerMenu {
    /**
     * The number of gauges. It sizes received, the data-slot loop and value's bounds check, so
     * adding a gauge means raising this and adding a case to read.
     */
    private static final int VALUES = 5;

    private final AlchemyFurnaceBlockEntity furnace;
    /** On the client, what the server last sent; the server reads the furnace instead. */
    private final int[] received = new int[VALUES];
    /**
     * Fixed at construction from the player's level. Every gauge read uses it to choose between
     * received and the live furnace.
     */
    private final boolean client;

    public AlchemyFurnaceMenu(int id, Inventory inventory, FriendlyByteBuf data) {
        this(id, inventory, MenuBlockEntities.resolve(inventory, data, AlchemyFurnaceBlockEntity.class, TCArcane.ALCHEMY_FURNACE.get(), AlchemyFurnaceBlockEntity::new));
    }

    public AlchemyFurnaceMenu(int id, Inventory inventory, AlchemyFurnaceBlockEntity furnace) {
        super(TCArcane.ALCHEMY_FURNACE_MENU.get(), id);
        this.furnace = furnace;
        client = inventory.f_35978_.m_9236_().f_46443_;
        // Slot order matters: m_7648_ treats index 0 as input, 1 as fuel and 2 onward as the
        // player's slots.
        m_38897_(new Slot(furnace, AlchemyFurnaceBlockEntity.INPUT, 80, 8));
        m_38897_(new Slot(furnace, AlchemyFurnaceBlockEntity.FUEL, 80, 48) {
            // The fuel slot accepts only stacks that isFuel approves.
            @Override public boolean m_5857_(ItemStack stack) { return AlchemyFurnaceBlockEntity.isFuel(stack); }
        });
        // Indices 2-28 are main inventory slots 9-35 and 29-37 the hotbar slots 0-8.
        for (int row = 0; row < 3; row++)
            for (int column = 0; column < 9; column++)
                m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        for (int column = 0; column < 9; column++)
            m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
        for (int index = 0; index < VALUES; index++) {
            // Copied into an effectively final local so that each anonymous data slot captures its
            // own index.
            int value = index;
            m_38895_(new DataSlot() {
                @Override public int get() { return client ? received[value] : read(value); }
                // set only fills received. Server-side gets ignore it because they read the
                // furnace directly.
                @Override public void set(int number) { received[value] = number; }
            });
        }
    }

    private int read(int index) {
        return switch (index) {
            case 0 -> furnace.cookProgress();
            case 1 -> furnace.burnTime();
            case 2 -> furnace.maxBurnTime();
            case 3 -> furnace.stored();
            // Index 4 and any other index fall through to cookTime, so value must check the range
            // before calling this.
            default -> furnace.cookTime();
        };
    }

    /** A gauge value by its data slot index (see the class comment); another index throws. */
    public int value(int index) {
        if (index < 0 || index >= VALUES) throw new IndexOutOfBoundsException("No furnace value " + index);
        return client ? received[index] : read(index);
    }

    /** The essentia the furnace holds at most, the full height of its column. */
    public int tankCapacity() { return AlchemyFurnaceBlockEntity.CAPACITY; }

    @Override public boolean m_6875_(Player player) { return furnace.m_6542_(player); }

    /** From the furnace to the inventory; from the inventory fuel goes to the fuel slot, anything else to the input. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        // A shift-click from slot 0 or 1 goes to indices 2 to 37. From the inventory, fuel tries
        // the fuel slot first and falls back to the input slot when that move fails or the stack
        // is not fuel.
        boolean moved = index < 2 ? m_38903_(stack, 2, 38, true)
                : AlchemyFurnaceBlockEntity.isFuel(stack) && m_38903_(stack, 1, 2, false) || m_38903_(stack, 0, 1, false);
        if (!moved) return ItemStack.f_41583_;
        // An emptied source slot is set to the empty stack. Otherwise the slot is marked changed
        // so its reduced count is kept.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, stack);
        // Returns the copy taken before the move; an early return gives the empty stack instead.
        return original;
    }
}
