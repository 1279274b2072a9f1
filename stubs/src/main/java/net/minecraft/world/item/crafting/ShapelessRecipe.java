// Stand-in for Minecraft's ShapelessRecipe (host): crafting grid ingredients in any arrangement.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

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

    /**
     * A copy, where the game's getResultItem returns the stored stack itself, so changes to it do
     * not reach the recipe.
     */
    @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public NonNullList<Ingredient> m_7527_() { return ingredients; } // getIngredients
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SHAPELESS_RECIPE; } // getSerializer

    /** matches: the grid's stacks, wherever they lie, pair off one to one with the ingredients. */
    @Override public boolean m_5818_(CraftingContainer grid, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int slot = 0; slot < grid.m_6643_(); slot++) if (!grid.m_8020_(slot).m_41619_()) stacks.add(grid.m_8020_(slot));
        return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
    }

    // Tries every free ingredient for each stack in turn, so overlapping ingredients still pair off.
    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (used[i] || !ingredients.get(i).test(stacks.get(index))) continue;
            used[i] = true;
            if (assign(stacks, index + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    @Override public ItemStack m_5874_(CraftingContainer grid, RegistryAccess registries) { return result.m_41777_(); } // assemble
    @Override public boolean m_8004_(int width, int height) { return width * height >= ingredients.size(); } // canCraftInDimensions
}
