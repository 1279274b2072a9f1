/*
 * Immutable records holding the inputs for aspect inference. Registrations give keys fixed
 * aspects, recipes tie an output key and count to a cost and ingredient slots, and items hold
 * properties by id. Each compact constructor copies its lists and maps into unmodifiable,
 * insertion-ordered ones, so later changes to the caller's collections never reach the snapshot.
 */
package vellenix.aspect.recipe;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The TC4 recipe and registration snapshot that RecipeAspectEngine infers from. Legacy data names
 * items by their TC4 id and metadata; runtime crafting data uses modern ids at metadata 0.
 */
public record RecipeAspectData(List<Registration> registrations, List<Recipe> recipes, Map<String, Properties> items) {
    public RecipeAspectData {
        // List.copyOf rejects null elements, so no registration or recipe may be null.
        registrations = List.copyOf(registrations); recipes = List.copyOf(recipes);
        items = Collections.unmodifiableMap(new LinkedHashMap<>(items));
    }

    /** An item id with its metadata; 32767 is TC4's any-metadata wildcard. */
    public record Key(String item, int metadata) {}

    /**
     * Records which method produces a recipe's output; each kind may also carry a vis or essentia
     * cost.
     */
    public enum Kind { CRAFTING, ARCANE, CRUCIBLE, INFUSION }

    /** Aspects registered for one key, by aspect tag, in file order. */
    public record Registration(Key key, Map<String, Integer> aspects) {
        public Registration { aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects)); }
    }

    /** cost holds the recipe's vis or essentia by aspect tag; outputCount is at least 1. */
    public record Recipe(Kind kind, Key output, int outputCount, Map<String, Integer> cost, List<Ingredient> ingredients) {
        public Recipe {
            cost = Collections.unmodifiableMap(new LinkedHashMap<>(cost)); ingredients = List.copyOf(ingredients);
        }
    }

    /** One slot; any of the alternatives fits it. */
    public record Ingredient(List<Key> alternatives, boolean chooseFirstWithAspects) {
        public Ingredient { alternatives = List.copyOf(alternatives); }
    }

    /** container is the item a crafting grid leaves behind (a bucket for a water bucket), or null. */
    public record Properties(boolean damageable, boolean hasSubtypes, String container) {}
}
