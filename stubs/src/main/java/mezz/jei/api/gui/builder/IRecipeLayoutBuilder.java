// Stand-in for JEI's IRecipeLayoutBuilder (host): the slots a category lays out for one recipe.
package mezz.jei.api.gui.builder;

import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeLayoutBuilder {
    IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y);
    /** Values the recipe has in this role that no slot shows; lookups still find the recipe by them. */
    IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role);
}
