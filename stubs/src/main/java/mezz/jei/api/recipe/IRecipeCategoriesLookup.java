// Stand-in for JEI's IRecipeCategoriesLookup (host): the registered categories, in registration order.
package mezz.jei.api.recipe;

import java.util.stream.Stream;

import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeCategoriesLookup {
    Stream<IRecipeCategory<?>> get();
}
