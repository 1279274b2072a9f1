// Stand-in for JEI's IIngredientManager (host): every ingredient JEI lists, by type, with runtime additions and removals.
package mezz.jei.api.runtime;

import java.util.Collection;

import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientManager {
    <V> Collection<V> getAllIngredients(IIngredientType<V> type);
    <V> IIngredientHelper<V> getIngredientHelper(IIngredientType<V> type);
    <V> void addIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);
    <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);
}
