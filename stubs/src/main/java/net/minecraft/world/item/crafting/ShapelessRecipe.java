// Stand-in for Minecraft's ShapelessRecipe (host): crafting grid ingredients in any arrangement.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;

    /** Host side; the recipe book's group and category are not kept. */
    public ShapelessRecipe(ResourceLocation id, ItemStack result, NonNullList<Ingredient> ingredients) {
        this.id = id;
        this.result = result;
        this.ingredients = ingredients;
    }

    @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; } // getIngredients
}
