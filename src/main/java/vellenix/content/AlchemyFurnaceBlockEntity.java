/*
 * Holds an input slot, a fuel slot and a pool of essentia, and tick() on the server moves items
 * through them. It lights fuel only when an item can boil, adds progress each tick while fuel
 * burns, adds the item's aspects to the pool once progress reaches the item's cost, and every
 * DISTIL_INTERVAL ticks hands the pool to CrucibleBlockEntity.distil. The getters feed the menu's
 * display. Saving keeps the items, the pool, the burn times and the progress, and the needed time
 * is recomputed after loading.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;

/**
 * The alchemical furnace boils the items in its top slot into essentia, one at a time by the item's
 * aspects, while the fuel in its bottom slot burns, and gives that essentia off a unit at a time into
 * the alembics stacked on top of it, as the crucible does. An item whose essentia would not fit in
 * what the furnace still holds waits, and no fuel is lit for it.
 */
public class AlchemyFurnaceBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int INPUT = 0;
    public static final int FUEL = 1;
    /** Essentia the furnace holds before it stops boiling. */
    public static final int CAPACITY = 50;
    /** Ticks of boiling for each point of essentia in the item; each bellows blowing at the furnace adds a tick of progress a tick. */
    static final int TICKS_PER_POINT = 10;
    /** Ticks between two units rising into the alembics. */
    static final int DISTIL_INTERVAL = 5;
    /**
     * The four horizontal sides are where bellows are counted.
     */
    private static final List<Direction> SIDES = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);

    /**
     * Slot 0 is the input and slot 1 is the fuel, as INPUT and FUEL say.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private AspectAmounts contents = new AspectAmounts();
    /** Ticks the lit fuel still burns, and how long it burned when lit. */
    private int burnTime;
    private int maxBurnTime;
    /** Progress on the item boiling, and the progress it needs; both 0 while nothing boils. */
    private int cookProgress;
    private int cookTime;
    /**
     * A running tick counter, not saved, used only to space out distilling.
     */
    private int ticks;

    public AlchemyFurnaceBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.ALCHEMY_FURNACE_ENTITY.get(), pos, state); }

    public int burnTime() { return burnTime; }
    public int maxBurnTime() { return maxBurnTime; }
    public int cookProgress() { return cookProgress; }
    public int cookTime() { return cookTime; }
    /** Units of essentia held, of every aspect together. */
    public int stored() { return (int) contents.total(); }

    public static boolean isFuel(ItemStack stack) { return ForgeHooks.getBurnTime(stack, null) > 0; }

    /** Server side: burns, boils, and lets a unit rise every DISTIL_INTERVAL ticks. */
    public void tick() {
        // Nothing happens on the client or before the entity has a level.
        if (f_58857_ == null || f_58857_.f_46443_) return;
        ticks++;
        boolean changed = false;
        if (burnTime > 0) { burnTime--; changed = true; }
        Optional<AspectAmounts> boiling = boilable();
        // Fuel is lit only once the last fuel has run out and an item can boil, so no fuel is
        // spent on an item that waits.
        if (burnTime == 0 && boiling.isPresent()) changed |= light();
        if (burnTime > 0 && boiling.isPresent()) {
            // The cost is recomputed every tick from the current item. For an item worth 5 points
            // it is 5 * 10 = 50.
            cookTime = (int) boiling.get().total() * TICKS_PER_POINT;
            // With two bellows, progress grows by 3 a tick, so 50 needs 17 ticks. Progress past
            // the cost is dropped when it resets to 0.
            cookProgress += 1 + BellowsBlockEntity.count(f_58857_, f_58858_, SIDES);
            if (cookProgress >= cookTime) {
                boil(boiling.get());
                cookProgress = 0;
            }
            changed = true;
        } else if (cookProgress != 0 || cookTime != 0) {
            // Taking the item out or running out of fuel loses the progress.
            cookProgress = cookTime = 0;
            changed = true;
        }
        // Distilling runs on its own schedule, whether or not anything burns.
        if (ticks % DISTIL_INTERVAL == 0) changed |= CrucibleBlockEntity.distil(f_58857_, f_58858_, contents);
        // The entity is marked changed once, whatever changed this tick.
        if (changed) m_6596_();
    }

    /** The essentia one item of the input gives, when it has aspects and fits beside what is held. */
    private Optional<AspectAmounts> boilable() {
        ItemStack input = items.get(INPUT);
        if (input.m_41619_()) return Optional.empty();
        // Aspects are resolved for one item of the stack. Holding 45 units, an item worth 6 gives
        // 51, more than 50, so it waits.
        return ItemStackAspects.resolve(input.m_255036_(1))
                .filter(aspects -> !aspects.isEmpty() && contents.total() + aspects.total() <= CAPACITY);
    }

    /** Burns one item of fuel; false when there is none. */
    private boolean light() {
        ItemStack fuel = items.get(FUEL);
        int burn = ForgeHooks.getBurnTime(fuel, null);
        if (burn <= 0) return false;
        burnTime = maxBurnTime = burn;
        // A fuel with a remainder is replaced by that remainder; any other fuel loses one item.
        if (fuel.hasCraftingRemainingItem()) items.set(FUEL, fuel.getCraftingRemainingItem());
        else fuel.m_41774_(1);
        return true;
    }

    private void boil(AspectAmounts aspects) {
        // One item of the input leaves and its aspects join the pool together.
        items.get(INPUT).m_41774_(1);
        contents.add(aspects);
    }

    @Override public int m_6643_() { return items.size(); }
    /**
     * A slot outside 0 and 1 reads as empty and takes no stack.
     */
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    @Override public void m_6836_(int slot, ItemStack stack) { if (slot >= 0 && slot < items.size()) { items.set(slot, stack); m_6596_(); } }
    /**
     * The entity is marked changed only when something was actually taken.
     */
    @Override public ItemStack m_7407_(int slot, int amount) { ItemStack taken = ContainerHelper.m_18969_(items, slot, amount); if (!taken.m_41619_()) m_6596_(); return taken; }
    @Override public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(items, slot); }
    /**
     * Clearing empties the slots; the essentia stays.
     */
    @Override public void m_6211_() { items.clear(); }

    /** Fuel goes only into the fuel slot; the input takes anything, and waits if it has no aspects. */
    @Override public boolean m_7013_(int slot, ItemStack stack) { return slot == INPUT || slot == FUEL && isFuel(stack); }

    @Override public boolean m_6542_(Player player) {
        // The player must still face this very entity and be within 8 blocks of the block's
        // centre, since 64 is 8 squared.
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    @Override public Component m_5446_() { return Component.m_237115_("container.alchemyfurnace"); }
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return new AlchemyFurnaceMenu(id, inventory, this); }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        AspectNbt.write(tag, contents);
        tag.m_128376_("BurnTime", (short) burnTime);
        tag.m_128376_("MaxBurnTime", (short) maxBurnTime);
        // The progress is saved under the CookTime tag; the cost it is measured against is not
        // saved.
        tag.m_128376_("CookTime", (short) cookProgress);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Slots are emptied first because loading fills only the slots the tag lists.
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        // The essentia is read back through the aspect catalog.
        contents = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        burnTime = tag.m_128448_("BurnTime");
        maxBurnTime = tag.m_128448_("MaxBurnTime");
        // The needed progress is worked out again from the item on the next tick.
        cookProgress = tag.m_128448_("CookTime");
    }
}
