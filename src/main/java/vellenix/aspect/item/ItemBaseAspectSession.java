/*
 * Computes the base aspects of items for one set of loaded data and memoizes each answer for the
 * session's lifetime. The constructor first compares direct item data with what legacy recipes
 * alone produce, turning each difference into an override for the main recipe engine; items
 * sharing a canonical key have their overrides merged unless an editor override is involved. It
 * then seeds a second engine for runtime crafting recipes from direct data or from the main
 * engine. Lookups try direct data, then crafting, then legacy recipes, and always return copies so
 * callers cannot alter cached values.
 */
package vellenix.aspect.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspectEngine;

public class ItemBaseAspectSession {
    private final LegacyItemIdentity identity;
    /**
     * Used by `base` first, before either recipe engine, for any item it contains.
     */
    private final ItemAspectResolver direct; private final BiPredicate<String, String> hasTag; private final RecipeAspectEngine engine;
    private final RecipeAspectEngine craftingEngine;
    /**
     * Ids the crafting engine can compute; empty when no crafting data was given.
     */
    private final Set<String> craftingItems;
    /**
     * Caches store empty Optionals too, so an item without aspects is not recomputed.
     */
    private final Map<String, Optional<AspectAmounts>> directResults = new LinkedHashMap<>();
    private final Map<String, Optional<AspectAmounts>> craftingResults = new LinkedHashMap<>();
    private final Map<RecipeAspectData.Key, Optional<AspectAmounts>> objects = new LinkedHashMap<>();
    private final Map<RecipeAspectData.Key, Optional<AspectAmounts>> canonical = new LinkedHashMap<>();

    /**
     * Shorter constructors fill in defaults: an object modifier returning amounts unchanged, no
     * crafting data, then server inference limits.
     */
    public ItemBaseAspectSession(LegacyItemIdentity identity, RecipeAspectData data, AspectCatalog catalog,
            ItemAspectResolver direct, BiPredicate<String, String> hasTag) { this(identity, data, catalog, direct, hasTag, (key, amounts) -> amounts); }
    public ItemBaseAspectSession(LegacyItemIdentity identity, RecipeAspectData data, AspectCatalog catalog,
            ItemAspectResolver direct, BiPredicate<String, String> hasTag, BiFunction<RecipeAspectData.Key, AspectAmounts, AspectAmounts> objectModifier) {
        this(identity, data, catalog, direct, hasTag, objectModifier, null); }
    public ItemBaseAspectSession(LegacyItemIdentity identity, RecipeAspectData data, AspectCatalog catalog,
            ItemAspectResolver direct, BiPredicate<String, String> hasTag, BiFunction<RecipeAspectData.Key, AspectAmounts, AspectAmounts> objectModifier,
            RecipeAspectData crafting) { this(identity, data, catalog, direct, hasTag, objectModifier, crafting, InferenceLimits.server()); }
    public ItemBaseAspectSession(LegacyItemIdentity identity, RecipeAspectData data, AspectCatalog catalog,
            ItemAspectResolver direct, BiPredicate<String, String> hasTag, BiFunction<RecipeAspectData.Key, AspectAmounts, AspectAmounts> objectModifier,
            RecipeAspectData crafting, InferenceLimits limits) {
        this.identity = identity; this.direct = direct; this.hasTag = hasTag;
        // Engine with no overrides, used only to learn what legacy recipes yield on their own.
        var baseline = new RecipeAspectEngine(data, catalog, Map.of(), objectModifier, limits);
        var overrides = new LinkedHashMap<RecipeAspectData.Key, AspectAmounts>();
        var editedKeys = new LinkedHashMap<RecipeAspectData.Key, Boolean>();
        identity.items().forEach((id, key) -> {
            if (!direct.contains(id)) return;
            // An item whose direct rules resolve to nothing is treated as a fresh AspectAmounts,
            // so it can still override a recipe result.
            var current = direct.resolve(id, tag -> hasTag.test(id, tag)).orElseGet(AspectAmounts::new);
            var original = baseline.object(identity.scanKey(key));
            // Items whose direct data already equals the recipe result add no override.
            if (original != null && original.view().equals(current.view())) return;
            var canonical = identity.canonicalKey(key);
            boolean edited = direct.editorOverride(id, tag -> hasTag.test(id, tag)).isPresent();
            boolean previouslyEdited = editedKeys.getOrDefault(canonical, false);
            editedKeys.put(canonical, edited || previouslyEdited);
            var previous = overrides.put(canonical, current);
            // When two ids share a canonical key with different amounts A then B: if neither is
            // editor-overridden the key gets A merged with B; once either the current id or an
            // earlier one is edited, the earlier stored value A is kept.
            if (previous != null && !previous.view().equals(current.view())) {
                if (edited || previouslyEdited) overrides.put(canonical, previous);
                else overrides.put(canonical, previous.copy().merge(current));
            }
        });
        // Main engine, which sees the override amounts in place of the recipe-derived ones.
        engine = new RecipeAspectEngine(data, catalog, overrides, objectModifier, limits);
        craftingItems = crafting == null ? Set.of() : crafting.items().keySet();
        if (crafting == null) {
            craftingEngine = null;
        } else {
            var seeds = new LinkedHashMap<RecipeAspectData.Key, AspectAmounts>();
            for (var id : craftingItems) {
                if (direct.contains(id)) {
                    // Crafting keys use the modern id with a 0 second part.
                    seeds.put(new RecipeAspectData.Key(id, 0),
                        direct.resolve(id, tag -> hasTag.test(id, tag)).orElseGet(AspectAmounts::new));
                } else {
                    // Items without direct data fall back to the main engine's legacy result, and
                    // are only seeded when that result is non-empty.
                    var legacy = identity.recipeKey(id);
                    if (legacy != null) {
                        var amount = engine.object(identity.scanKey(legacy));
                        if (amount != null && !amount.isEmpty())
                            seeds.put(new RecipeAspectData.Key(id, 0), amount);
                    }
                }
            }
            // Crafting seeds are used as they are, with no object modifier.
            craftingEngine = new RecipeAspectEngine(crafting, catalog, seeds, (key, value) -> value, limits);
        }
    }
    public LegacyItemIdentity identity() { return identity; }
    public boolean hasCraftingItem(String id) { return craftingItems.contains(id); }

    public Optional<AspectAmounts> base(String modernId) {
        return base(modernId, identity.recipeKey(modernId));
    }

    /**
     * Resolves the base aspects of an item: direct data first, then runtime
     * crafting, then legacy recipes. Results are cached per session.
     */
    public synchronized Optional<AspectAmounts> base(String modernId, RecipeAspectData.Key key) {
        // Direct data wins even when it resolves to nothing; the empty result is returned without
        // trying recipes.
        if (direct.contains(modernId)) {
            return directResults.computeIfAbsent(modernId,
                id -> direct.resolve(id, tag -> hasTag.test(id, tag)))
                .map(AspectAmounts::copy);
        }
        if (craftingEngine != null && craftingItems.contains(modernId)) {
            var generated = craftingResults.computeIfAbsent(modernId,
                id -> Optional.ofNullable(craftingEngine.fork().object(new RecipeAspectData.Key(id, 0))));
            // An empty or missing crafting result falls through to legacy recipes.
            if (generated.isPresent() && !generated.get().isEmpty()) return generated.map(AspectAmounts::copy);
        }
        // No legacy recipe key means no aspects from this path.
        if (key == null) return Optional.empty();
        return objects.computeIfAbsent(identity.scanKey(key), k -> Optional.ofNullable(engine.fork().object(k)))
                .map(AspectAmounts::copy);
    }
    /**
     * Uses the engine's `generate` on the recipe key, bypassing direct data and crafting.
     */
    public synchronized Optional<AspectAmounts> canonical(String modernId) {
        var key = identity.recipeKey(modernId);
        return key == null ? Optional.empty() : canonical.computeIfAbsent(key, k -> Optional.ofNullable(engine.fork().generate(k))).map(AspectAmounts::copy);
    }
}
