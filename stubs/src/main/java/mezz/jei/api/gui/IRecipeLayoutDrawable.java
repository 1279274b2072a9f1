// Stand-in for JEI's IRecipeLayoutDrawable (host): one recipe laid out by its category.
package mezz.jei.api.gui;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;

public interface IRecipeLayoutDrawable<R> {
    IRecipeSlotsView getRecipeSlotsView();
}
