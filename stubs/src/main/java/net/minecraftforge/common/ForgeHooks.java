// Stand-in for Forge's ForgeHooks (host): how long an item burns as furnace fuel.
package net.minecraftforge.common;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * getBurnTime knows only the two items in FUELS and ignores the recipe type; Forge's asks the item
 * and fires a fuel event.
 */
public final class ForgeHooks {
    /** The game's fuel values, in ticks, for the fuels among the items this host registers. */
    private static final Map<Item, Integer> FUELS = Map.of(Items.f_42413_, 1600, Items.STICK, 100);

    private ForgeHooks() {}

    /** Ticks one item of the stack burns for; 0 for what is no fuel. The recipe type (null for any furnace) changes nothing here. */
    public static int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
        return stack.m_41619_() ? 0 : FUELS.getOrDefault(stack.m_41720_(), 0);
    }
}
