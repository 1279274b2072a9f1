// Stand-in for JEI's IRecipesGui (host): the recipe screen, showing the recipes of a focus or a given list.
package mezz.jei.api.runtime;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);
    <T> void showRecipes(IRecipeCategory<T> recipeCategory, List<T> recipes, List<IFocus<?>> focuses);
    <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> ingredientType);
}
