/*
 * Hides recipes from a server's RecipeManager when a registered rule switches them off or when
 * config-backed JSON conditions, checked later, turn out false. While recipes load, prepare
 * rewrites each recipe's conditions into a static form and stores the original JSON for each
 * manager. After a reload or at server start, apply filters the manager's current recipe list
 * through enabled and those stored conditions. RAW keeps each manager's unfiltered list for
 * definitions, and both per-manager maps are cleared when the server stops. Filtering runs only
 * while ready is set, which the about-to-start event sets and the stopped event clears.
 */
package thaumcraft.api.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.MetalRecipeIngredients;

/** Filters the loaded RecipeManager by registered feature rules and config-backed recipe conditions. */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class FeatureRecipes {
    /**
     * Pairs a recipe-id selector with the switch that decides whether the recipes it selects may
     * stay loaded.
     */
    private record Rule(Predicate<ResourceLocation> selects, BooleanSupplier enabled) {
    }

    /**
     * Keyed by rule id, and the TreeMap makes enabled visit rules in id order.
     */
    private static final Map<ResourceLocation, Rule> RULES = new TreeMap<>();
    /**
     * Holds unfiltered recipe copies for each manager, taken before filtering; weak keys let a
     * discarded manager drop out between stop events.
     */
    private static final Map<RecipeManager, List<Recipe<?>>> RAW = new WeakHashMap<>();
    /**
     * Condition type ids whose truth depends on config values; containsDeferred and partial treat
     * them as undecidable while recipes load.
     */
    private static final Set<ResourceLocation> CONFIG_CONDITIONS = new HashSet<>();
    /**
     * Keeps the original condition JSON of each deferred recipe, together with the context it was
     * prepared with, so conditionEnabled can re-run those conditions later.
     */
    private record Conditions(Map<ResourceLocation, JsonObject> recipes, ICondition.IContext context) {
    }
    private static final Map<RecipeManager, Conditions> CONDITIONS = new WeakHashMap<>();
    /**
     * Until this is set, reloaded only records recipes and leaves filtering to starting.
     */
    private static boolean ready;

    public static synchronized void register(ResourceLocation id, Predicate<ResourceLocation> selects,
                                             BooleanSupplier enabled) {
        // putIfAbsent returns the earlier rule when the id is taken, so a duplicate throws and the
        // first registration stays. A null selector or switch fails here rather than during
        // filtering.
        if (RULES.putIfAbsent(id, new Rule(Objects.requireNonNull(selects), Objects.requireNonNull(enabled))) != null)
            throw new IllegalArgumentException("Duplicate recipe rule " + id);
    }

    /** {@code true} only when every registered rule covering the recipe is enabled. */
    public static boolean enabled(ResourceLocation recipe) {
        // A rule that does not select the recipe passes; with no rules registered, allMatch yields
        // true and every recipe is kept.
        return RULES.values().stream().allMatch(rule -> !rule.selects.test(recipe) || rule.enabled.getAsBoolean());
    }

    /**
     * Only types added before prepare runs are deferred for that load; types added later take
     * effect on the next reload.
     */
    public static synchronized void deferCondition(ResourceLocation type) {
        CONFIG_CONDITIONS.add(type);
    }

    /**
     * Normalizes metal inputs and replaces config-backed conditions with a static result: a known false value becomes a standard
     * false condition, otherwise the conditions are cleared. The original conditions are kept and re-checked when recipes are applied.
     */
    public static Map<ResourceLocation, JsonElement> prepare(RecipeManager manager,
                                                             Map<ResourceLocation, JsonElement> input,
                                                             ICondition.IContext context) {
        // Starts as a copy of every entry, so non-object elements and recipes without deferred
        // conditions pass through unchanged.
        HashMap<ResourceLocation, JsonElement> result = new HashMap<>(input);
        HashMap<ResourceLocation, JsonObject> deferred = new HashMap<>();
        var metalInputs = MetalRecipeIngredients.prepare(context);
        input.forEach((id, element) -> {
            if (!element.isJsonObject()) return;
            JsonObject json = metalInputs.normalized(element.getAsJsonObject());
            // normalized may hand back the same object when nothing changed; only a different
            // object, found by identity comparison, is written back.
            if (json != element) result.put(id, json);
            if (!json.has("conditions") || !containsDeferred(json.get("conditions"))) return;
            // This copy keeps the untouched conditions for conditionEnabled. It must be a deep
            // copy because the copy made next has its conditions replaced.
            deferred.put(id, json.deepCopy());
            JsonObject copy = json.deepCopy();
            JsonArray conditions = new JsonArray();
            // Example: conditions [modloaded X, config Y] with X absent give FALSE, so the recipe
            // gets a single forge:false and is dropped when parsed. With X present the result is
            // UNKNOWN, the array stays empty, the recipe loads, and it is re-checked at apply.
            if (partialAll(json.getAsJsonArray("conditions"), context) == Truth.FALSE) {
                JsonObject disabled = new JsonObject();
                disabled.addProperty("type", "forge:false");
                conditions.add(disabled);
            }
            copy.add("conditions", conditions);
            result.put(id, copy);
        });
        // Replaces any earlier record for this manager, so deferred recipes from a previous load
        // are forgotten.
        CONDITIONS.put(manager, new Conditions(Map.copyOf(deferred), context));
        return result;
    }

    /**
     * Recurses through arrays and every object value. It reports true if an object at any depth,
     * including inside and/or/not wrappers, has a type registered through deferCondition.
     */
    private static boolean containsDeferred(JsonElement node) {
        if (node.isJsonArray()) {
            for (JsonElement child : node.getAsJsonArray()) if (containsDeferred(child)) return true;
        } else if (node.isJsonObject()) {
            JsonObject object = node.getAsJsonObject();
            if (object.has("type") && CONFIG_CONDITIONS.contains(ResourceLocation.m_135820_(object.get("type").getAsString()))) return true;
            for (Map.Entry<String, JsonElement> child : object.entrySet()) if (containsDeferred(child.getValue())) return true;
        }
        return false;
    }

    /** Three-valued result of partially evaluating a condition that may contain config-backed children. */
    enum Truth { TRUE, FALSE, UNKNOWN }

    /**
     * Logical AND over the array: the first FALSE ends the loop, otherwise any UNKNOWN makes the
     * whole UNKNOWN, and an empty array is TRUE.
     */
    private static Truth partialAll(JsonArray values, ICondition.IContext context) {
        boolean unknown = false;
        for (JsonElement element : values) {
            Truth value = partial(element.getAsJsonObject(), context);
            if (value == Truth.FALSE) return Truth.FALSE;
            unknown |= value == Truth.UNKNOWN;
        }
        return unknown ? Truth.UNKNOWN : Truth.TRUE;
    }

    /** Parse one standard JSON condition through CraftingHelper, expanding only recognized boolean aggregates. */
    static Truth partial(JsonObject json, ICondition.IContext context) {
        ResourceLocation type = ResourceLocation.parse(json.get("type").getAsString());
        // Deferred types are UNKNOWN. The and/or/not aggregates are then expanded recursively, so
        // a branch that is already decided can settle the result.
        if (CONFIG_CONDITIONS.contains(type)) return Truth.UNKNOWN;
        if (type.toString().equals("forge:and")) return partialAll(json.getAsJsonArray("values"), context);
        // OR mirrors AND: any TRUE wins, otherwise the result is UNKNOWN if some child was
        // unknown, otherwise FALSE. An empty values array gives FALSE.
        if (type.toString().equals("forge:or")) {
            boolean unknown = false;
            for (JsonElement child : json.getAsJsonArray("values")) {
                Truth value = partial(child.getAsJsonObject(), context);
                if (value == Truth.TRUE) return Truth.TRUE;
                unknown |= value == Truth.UNKNOWN;
            }
            return unknown ? Truth.UNKNOWN : Truth.FALSE;
        }
        if (type.toString().equals("forge:not")) {
            // Negation leaves UNKNOWN unknown, because the deferred value could be either.
            return switch (partial(json.getAsJsonObject("value"), context)) {
                case TRUE -> Truth.FALSE;
                case FALSE -> Truth.TRUE;
                case UNKNOWN -> Truth.UNKNOWN;
            };
        }
        // Any other condition that still wraps a deferred type cannot be decided yet. Only fully
        // standard conditions reach CraftingHelper and are tested against the loading context.
        if (containsDeferred(json)) return Truth.UNKNOWN;
        return CraftingHelper.getCondition(json).test(context) ? Truth.TRUE : Truth.FALSE;
    }

    /**
     * Recipes with no stored JSON, and managers that were never prepared, count as enabled.
     * Otherwise the original conditions are processed in full with the context saved by prepare.
     */
    private static boolean conditionEnabled(RecipeManager manager, ResourceLocation id) {
        Conditions conditions = CONDITIONS.get(manager);
        JsonObject json = conditions == null ? null : conditions.recipes.get(id);
        return json == null || CraftingHelper.processConditions(json, "conditions", conditions.context);
    }

    /** Records the unfiltered recipes of a reloaded manager and filters them once the server is ready. */
    public static void reloaded(RecipeManager manager) {
        // The snapshot is taken before apply, so RAW holds the list as loaded even after filtering
        // changes the manager.
        RAW.put(manager, List.copyOf(manager.m_44051_()));
        if (ready) apply(manager);
    }

    private static void apply(RecipeManager manager) {
        List<Recipe<?>> current = List.copyOf(manager.m_44051_());
        // Fills RAW only when reloaded never ran for this manager. An existing snapshot is kept,
        // so a repeated apply does not overwrite it with an already filtered list.
        RAW.computeIfAbsent(manager, key -> current);
        List<Recipe<?>> filtered = current.stream()
                .filter(recipe -> enabled(recipe.m_6423_()) && conditionEnabled(manager, recipe.m_6423_())).toList();
        // m_44024_ is called only when at least one recipe was dropped; otherwise the manager is
        // left as it is.
        if (filtered.size() != current.size()) manager.m_44024_(filtered);
    }

    /** The unfiltered recipes of the manager. */
    public static Collection<Recipe<?>> definitions(RecipeManager manager) {
        // Falls back to the manager's current list when nothing was recorded. That copy is built
        // on every call, even when RAW has an entry.
        return RAW.getOrDefault(manager, List.copyOf(manager.m_44051_()));
    }

    /**
     * Lowest priority lets other listeners for this event run first. The flag is set before apply
     * so that later reloads also filter.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void starting(ServerAboutToStartEvent event) {
        ready = true;
        apply(event.getServer().m_129894_());
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void sync(OnDatapackSyncEvent event) {
        // A null player means the sync goes to all players; syncs sent to a single player skip
        // re-filtering.
        if (ready && event.getPlayer() == null)
            apply(event.getPlayerList().m_7873_().m_129894_());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Clearing the flag and both maps makes the next server start record and filter from
        // scratch.
        ready = false;
        RAW.clear();
        CONDITIONS.clear();
    }
}
