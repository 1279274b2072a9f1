// Stand-in for JEI's IFocus (host): an ingredient the recipe view looks up, as an input or an output.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IFocus<V> {
    ITypedIngredient<V> getTypedValue();
    RecipeIngredientRole getRole();
}
