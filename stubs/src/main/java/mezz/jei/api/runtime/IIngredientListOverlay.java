// Stand-in for JEI's IIngredientListOverlay (host): the ingredient list beside open screens.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientListOverlay {
    /** The value of this type under the mouse, or null. */
    <T> T getIngredientUnderMouse(IIngredientType<T> type);
}
