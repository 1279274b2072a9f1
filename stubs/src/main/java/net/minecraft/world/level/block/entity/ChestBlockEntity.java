// Stand-in for Minecraft's ChestBlockEntity (host): the slots of a chest, who has it open, its custom name and loot table, and the item handler Forge gives it.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoubleBlockCombiner;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.wrapper.InvWrapper;

public class ChestBlockEntity extends BlockEntity implements Container, MenuProvider {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);
    protected ResourceLocation f_59605_; // lootTable: the table that fills the chest when a player first opens it
    protected long f_59606_; // lootTableSeed
    private Component name;
    /** The players with a menu open on the chest. */
    private int openers;

    public ChestBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.f_58918_, pos, state); }

    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    @Override public int m_6643_() { return 27; } // getContainerSize
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); } // getItem
    @Override public void m_6836_(int slot, ItemStack stack) { // setItem
        items.set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }
    protected NonNullList<ItemStack> m_7086_() { return items; } // getItems
    protected void m_6520_(NonNullList<ItemStack> items) { this.items = items; } // setItems

    /** stillValid: the chest is still there and the player within 8 blocks of its centre. */
    @Override public boolean m_6542_(Player player) {
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + 0.5D, f_58858_.m_123342_() + 0.5D, f_58858_.m_123343_() + 0.5D) <= 64.0D;
    }

    /** The chest fills from this loot table when a player first opens it; the seed fixes its rolls. */
    public void setLootTable(ResourceLocation table, long seed) {
        f_59605_ = table;
        f_59606_ = seed;
    }

    /** unpackLootTable: no loot tables are loaded here, so a chest's table stays waiting and fills nothing. */
    public void m_59640_(Player player) {}

    /** canOpen: no chest here carries a lock, so any player may open it. */
    public boolean m_7525_(Player player) { return true; }

    public boolean m_8077_() { return name != null; } // hasCustomName
    @Override public Component m_5446_() { return name != null ? name : m_6820_(); } // getDisplayName
    protected Component m_6820_() { return Component.m_237115_("container.chest"); } // getDefaultName

    /** createMenu: the chest's own menu, or none when the player may not open it. */
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return m_7525_(player) ? m_6555_(id, inventory) : null; }
    protected AbstractContainerMenu m_6555_(int id, Inventory inventory) { return new ChestMenu(MenuType.GENERIC_9x3, id, inventory, this, 3); } // createMenu

    @Override public void m_5856_(Player player) { // startOpen
        if (player.m_5833_()) return;
        // Counts every call; Minecraft's openers counter also skips a removed chest, and on the
        // first opener plays the open sound and emits a game event, none of which happens here.
        m_142151_(f_58857_, f_58858_, m_58900_(), openers, ++openers);
    }

    @Override public void m_5785_(Player player) { // stopOpen
        if (player.m_5833_() || openers == 0) return;
        // Likewise no close sound or game event when the count falls to 0, unlike Minecraft's.
        m_142151_(f_58857_, f_58858_, m_58900_(), openers, --openers);
    }

    /** signalOpenCount: the count of viewers changed; the game sends the lid's block event, which no client sees here. */
    protected void m_142151_(Level level, BlockPos pos, BlockState state, int oldCount, int newCount) {
        if (level != null) level.m_7696_(pos, state.m_60734_(), 1, newCount);
    }

    /** Forge: the item handler covers both halves of a double chest, the right half's slots first, as its menu does. */
    @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability != ForgeCapabilities.ITEM_HANDLER || m_58901_() || f_58857_ == null || !(m_58900_().m_60734_() instanceof ChestBlock chest)) return super.getCapability(capability, side);
        Container inventory = chest.m_5641_(m_58900_(), f_58857_, f_58858_, true).m_5649_(new DoubleBlockCombiner.Combiner<ChestBlockEntity, Container>() {
            @Override public Container m_6959_(ChestBlockEntity first, ChestBlockEntity second) { return new CompoundContainer(first, second); }
            @Override public Container m_7693_(ChestBlockEntity single) { return single; }
            @Override public Container m_6502_() { return ChestBlockEntity.this; }
        });
        // A new handler over the halves as combined now is made on every call and never
        // invalidated, where Forge's chest caches one and invalidates it when its caps are dropped
        // or its block state changes.
        return LazyOptional.of(() -> new InvWrapper(inventory)).cast();
    }

    /** getOpenCount: how many players have the chest at the position open; 0 for anything else. */
    public static int m_59086_(BlockGetter level, BlockPos pos) { return level.m_7702_(pos) instanceof ChestBlockEntity chest ? chest.openers : 0; }

    /** The stacks under "Items" (left out while a loot table waits), the loot table and the custom name as JSON text. */
    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (f_59605_ != null) {
            tag.m_128359_("LootTable", f_59605_.toString());
            if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
        } else ContainerHelper.m_18973_(tag, items);
        if (name != null) tag.m_128359_("CustomName", Component.Serializer.m_130716_(name).toString());
    }

    /**
     * Neither this nor the save above handles a Lock key, unlike Minecraft's container entity, so
     * a saved lock is gone after a load and save.
     */
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        f_59605_ = tag.m_128425_("LootTable", 8) ? ResourceLocation.m_135820_(tag.m_128461_("LootTable")) : null;
        f_59606_ = tag.m_128454_("LootTableSeed");
        if (f_59605_ == null) ContainerHelper.m_18980_(tag, items);
        name = tag.m_128425_("CustomName", 8) ? Component.Serializer.m_130691_(JsonParser.parseString(tag.m_128461_("CustomName"))) : null;
    }
}
