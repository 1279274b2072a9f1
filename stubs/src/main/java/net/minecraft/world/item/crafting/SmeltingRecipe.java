// Stand-in for Minecraft's SmeltingRecipe (host): a furnace recipe: one ingredient, what it smelts into, the experience it gives and how long it cooks.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SmeltingRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.id = id;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    /** The furnace's input slot (0) holds what the ingredient matches. */
    @Override public boolean m_5818_(Container container, Level level) { return ingredient.test(container.m_8020_(0)); } // matches
    @Override public ItemStack m_5874_(Container container, RegistryAccess registries) { return result.m_41777_(); } // assemble
    @Override public boolean m_8004_(int width, int height) { return true; } // canCraftInDimensions
    /**
     * A copy, unlike the game's cooking recipe, which returns its stored result stack itself.
     */
    @Override public ItemStack m_8043_(RegistryAccess registries) { return result.m_41777_(); } // getResultItem
    @Override public ResourceLocation m_6423_() { return id; } // getId
    @Override public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SMELTING_RECIPE; } // getSerializer
    @Override public RecipeType<?> m_6671_() { return RecipeType.f_44108_; } // getType
    @Override public NonNullList<Ingredient> m_7527_() { // getIngredients
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        ingredients.add(ingredient);
        return ingredients;
    }

    public float m_43750_() { return experience; } // getExperience
    public int cookingTime() { return cookingTime; }
}
