/*
 * Concatenates decoded input pieces into one RecipeAspectData, keeping the order of the given list
 * throughout.
 */
package vellenix.aspect.recipe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** Joins several recipe_aspect_inputs files into one snapshot. */
public final class RecipeAspectInputs {
    private RecipeAspectInputs() {}

    /**
     * Registrations and recipes are appended in list order; the engine merges registrations per
     * key itself. For item properties a later piece replaces an earlier one, so files merged after
     * the legacy snapshot can correct it.
     */
    public static RecipeAspectData merge(List<RecipeAspectData> pieces) {
        var registrations = new ArrayList<RecipeAspectData.Registration>();
        var recipes = new ArrayList<RecipeAspectData.Recipe>();
        // LinkedHashMap.putAll keeps an id at the position where it was first seen, but takes its
        // value from the last piece that names it.
        var items = new LinkedHashMap<String, RecipeAspectData.Properties>();
        for (var piece : pieces) {
            registrations.addAll(piece.registrations()); recipes.addAll(piece.recipes()); items.putAll(piece.items());
        }
        // An empty list yields a snapshot with no registrations, recipes or items.
        return new RecipeAspectData(registrations, recipes, items);
    }
}
