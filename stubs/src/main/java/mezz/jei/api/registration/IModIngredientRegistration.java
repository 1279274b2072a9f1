// Stand-in for JEI's IModIngredientRegistration (host): a plugin's own ingredient types with their first values.
package mezz.jei.api.registration;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;

public interface IModIngredientRegistration {
    <V> void register(IIngredientType<V> type, Collection<V> allIngredients, IIngredientHelper<V> helper, IIngredientRenderer<V> renderer);
}
