// Stand-in for Minecraft's ChestBlockEntity (host): the 27 slots of a chest.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58918_, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return items.length; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack; }

    private net.minecraft.resources.ResourceLocation lootTable;
    private long lootTableSeed;

    /** The chest fills from this loot table when a player first opens it; the seed fixes its rolls. */
    public void setLootTable(net.minecraft.resources.ResourceLocation table, long seed) {
        lootTable = table;
        lootTableSeed = seed;
    }

    /** Host side: the loot table waiting to fill the chest, or null. */
    public net.minecraft.resources.ResourceLocation lootTable() { return lootTable; }
}
