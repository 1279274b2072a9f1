// Stand-in for Minecraft's Ingredient (host): what one recipe slot accepts, as the stacks that fit it.
package net.minecraft.world.item.crafting;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class Ingredient {
    private final ItemStack[] items;

    private Ingredient(ItemStack[] items) { this.items = items; }

    /** No items gives the empty ingredient, a blank cell of a shaped grid. */
    public static Ingredient m_43929_(ItemLike... items) { // of
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).filter(stack -> !stack.m_41619_()).toArray(ItemStack[]::new));
    }

    /** A copy, so a caller cannot change what the slot accepts. */
    public ItemStack[] m_43908_() { return Arrays.stream(items).map(ItemStack::m_41777_).toArray(ItemStack[]::new); } // getItems
}
