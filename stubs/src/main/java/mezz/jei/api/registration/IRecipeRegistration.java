// Stand-in for JEI's IRecipeRegistration (host): the recipes and information pages a plugin adds.
package mezz.jei.api.registration;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IIngredientManager;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> type, List<T> recipes);
    void addItemStackInfo(List<ItemStack> stacks, Component... descriptionComponents);
    IIngredientManager getIngredientManager();
}
