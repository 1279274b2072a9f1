// Stand-in for JEI's IRecipeSlotView (host): what one laid-out slot holds.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotView {
    Stream<ITypedIngredient<?>> getAllIngredients();
    RecipeIngredientRole getRole();
    Optional<String> getSlotName();

    default boolean isEmpty() { return getAllIngredients().findAny().isEmpty(); }
}
