// Stand-in for Minecraft's ItemInput (host): a parsed item argument, an item and an optional tag, that makes stacks.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemInput {
    private final Item item;
    private final CompoundTag tag;

    public ItemInput(Item item, CompoundTag tag) {
        this.item = item;
        this.tag = tag;
    }

    /** createItemStack: a stack of count with a copy of the tag; more than a stack holds fails unless oversized stacks are allowed. */
    public ItemStack m_120980_(int count, boolean allowOversized) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        if (!allowOversized && count > stack.m_41741_())
            throw new CommandSyntaxException("Can't give more than " + stack.m_41741_() + " of " + ForgeRegistries.ITEMS.getKey(item));
        return stack;
    }
}
