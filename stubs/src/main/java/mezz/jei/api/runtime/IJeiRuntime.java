// Stand-in for JEI's IJeiRuntime (host): JEI once it runs, handed to each plugin's onRuntimeAvailable.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();
    IRecipesGui getRecipesGui();
    IIngredientFilter getIngredientFilter();
    IIngredientListOverlay getIngredientListOverlay();
    IBookmarkOverlay getBookmarkOverlay();
    IJeiHelpers getJeiHelpers();
    IIngredientManager getIngredientManager();
    IJeiKeyMappings getKeyMappings();
}
