// Stand-in for Minecraft's ShapedRecipe (host): a crafting grid pattern; blank cells hold the empty ingredient.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> cells;
    private final ItemStack result;

    /** Host side: cells row by row, width times height of them; the recipe book's group and category are not kept. */
    public ShapedRecipe(ResourceLocation id, int width, int height, NonNullList<Ingredient> cells, ItemStack result) {
        if (cells.size() != width * height) throw new IllegalArgumentException("A " + width + "x" + height + " pattern needs " + width * height + " cells");
        this.id = id;
        this.cells = cells;
        this.result = result;
    }

    @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public NonNullList<Ingredient> m_7527_() { return cells; } // getIngredients
}
