// Stand-in for JEI's IRecipeManager (host): the recipes of every category, with runtime additions and hiding.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {
    <T> void addRecipes(RecipeType<T> type, List<T> recipes);
    <T> void hideRecipes(RecipeType<T> type, Collection<T> recipes);
    <T> void unhideRecipes(RecipeType<T> type, Collection<T> recipes);
    IRecipeCategoriesLookup createRecipeCategoryLookup();
    <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> type);
    <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe, IFocusGroup focusGroup);
}
