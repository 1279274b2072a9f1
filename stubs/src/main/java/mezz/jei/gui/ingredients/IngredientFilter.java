// Stand-in for JEI's IngredientFilter (host): the ingredient list narrowed by the search text, cached until the text or the ingredients change (JeiAspectSearchMixin's target).
package mezz.jei.gui.ingredients;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.ITypedIngredient;

public class IngredientFilter {
    private final Supplier<List<ITypedIngredient<?>>> ingredients;
    /** An ingredient's display name and its mod id, the two things a search word can name. */
    private final Function<ITypedIngredient<?>, String> names, modIds;
    private String filterText = "";
    private List<ITypedIngredient<?>> cache;

    public IngredientFilter(Supplier<List<ITypedIngredient<?>>> ingredients, Function<ITypedIngredient<?>, String> names, Function<ITypedIngredient<?>, String> modIds) {
        this.ingredients = ingredients;
        this.names = names;
        this.modIds = modIds;
    }

    public String getFilterText() { return filterText; }

    public void setFilterText(String filterText) {
        if (filterText.equals(this.filterText)) return;
        this.filterText = filterText;
        invalidateCache();
        notifyListenersOfChange();
    }

    /** The ingredients the current text lets through, in list order. */
    public List<ITypedIngredient<?>> getFilteredIngredients() {
        if (cache == null) cache = getIngredientListUncached(filterText).toList();
        return cache;
    }

    /**
     * Every word must match: "@word" a part of the mod id, any other word a part of the display
     * name, both ignoring case. Empty text lets everything through.
     */
    protected Stream<ITypedIngredient<?>> getIngredientListUncached(String filterText) {
        // Only "@" is special in this stub. JEI's search also treats "#" as tooltip text, "$" as
        // tags, "-" as an exclusion and "|" as alternatives; here those words are matched against
        // the display name like any other word.
        List<String> words = List.of(filterText.toLowerCase(Locale.ROOT).trim().split("\\s+"));
        return ingredients.get().stream().filter(ingredient -> words.stream().allMatch(word -> word.isEmpty()
                || (word.startsWith("@") ? modIds.apply(ingredient).toLowerCase(Locale.ROOT).contains(word.substring(1))
                : names.apply(ingredient).toLowerCase(Locale.ROOT).contains(word))));
    }

    public void invalidateCache() { cache = null; }

    /** Tells the ingredient list overlay to show the list again; the stand-in draws no overlay. */
    protected void notifyListenersOfChange() {}

    /** Host side: the ingredient manager's runtime additions and removals. */
    public void onIngredientsAdded() {
        invalidateCache();
        notifyListenersOfChange();
    }

    public void onIngredientsRemoved() {
        invalidateCache();
        notifyListenersOfChange();
    }
}
