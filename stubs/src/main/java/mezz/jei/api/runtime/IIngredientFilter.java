// Stand-in for JEI's IIngredientFilter (host): the search box over the ingredient list.
package mezz.jei.api.runtime;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientFilter {
    void setFilterText(String filterText);
    String getFilterText();
    <T> List<T> getFilteredIngredients(IIngredientType<T> type);
}
