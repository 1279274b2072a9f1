// Stand-in for JEI's IBookmarkOverlay (host): the bookmarked ingredients beside open screens.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.IIngredientType;

public interface IBookmarkOverlay {
    /** The value of this type under the mouse, or null. */
    <T> T getIngredientUnderMouse(IIngredientType<T> type);
}
