// Stand-in for Minecraft's Recipe (host): a loaded recipe, known by its id and type, with its slots and its result.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    /** Empty for a recipe whose result does not come from one fixed stack. */
    ItemStack m_8043_(RegistryAccess registries); // getResultItem
    ResourceLocation m_6423_(); // getId
    RecipeType<?> m_6671_(); // getType

    /** A recipe that names no fixed slots has none. */
    default NonNullList<Ingredient> m_7527_() { return NonNullList.m_122779_(); } // getIngredients
}
