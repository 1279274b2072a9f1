/*
 * Builds the rows that recipe viewers display, from the recipe manager of a client level. catalog
 * sorts the level's arcane, crucible and infusion recipes, wraps each one in a deferred step, and
 * adds one step per compound aspect. Catalog then runs the steps only as drain asks for rows. rows
 * sends each recipe to arcane, crucible, infusion or enchantment, which share helpers that read
 * the recipe's display JSON. dynamicDefinitions and dynamicItem serve patched infusion results for
 * single stacks, and item builds the row for one item's aspects.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.ArcaneRecipe;
import vellenix.content.CrucibleRecipe;
import vellenix.content.InfusionIngredient;
import vellenix.content.InfusionRecipe;

/**
 * The rows recipe viewers show, built on the client from the recipes the server sent: arcane,
 * crucible and infusion recipes, each step of an infusion enchantment, the aspect combinations and
 * the aspects of one item. Arcane and infusion row ids are the recipe id plus "/<variant>".
 */
public final class BrowserRecipes {
    private BrowserRecipes() {}

    /**
     * Rows made a few at a time, so building them never holds a client tick for long. Each step
     * turns one recipe or aspect into its rows; rows beyond a drain's limit wait for the next.
     */
    public static final class Catalog {
        /**
         * Steps are consumed once through this iterator, so a Catalog cannot be restarted.
         */
        private final Iterator<Supplier<List<BrowserRecipe>>> steps;
        /**
         * Holds rows already built but not yet returned, in the order the steps produced them.
         */
        private final Deque<BrowserRecipe> ready = new ArrayDeque<>();

        private Catalog(List<Supplier<List<BrowserRecipe>>> steps) { this.steps = steps.iterator(); }

        /**
         * A drain that returns fewer than max rows does not mean the catalog is done; a time
         * cutoff can cause that too.
         */
        public boolean done() { return ready.isEmpty() && !steps.hasNext(); }

        /** Up to max rows; at least one step runs per call, and no new step starts once nanos have passed. */
        public List<BrowserRecipe> drain(int max, long nanos) {
            long started = System.nanoTime();
            boolean first = true;
            // For example, max 10 with steps that yield 4 rows each runs three steps and buffers
            // 12 rows, unless the time budget stops it sooner.
            while (ready.size() < max && steps.hasNext() && (first || System.nanoTime() - started < nanos)) {
                ready.addAll(steps.next().get());
                first = false;
            }
            List<BrowserRecipe> rows = new ArrayList<>();
            while (rows.size() < max && !ready.isEmpty()) rows.add(ready.pollFirst());
            return rows;
        }
    }

    /**
     * Every row of the level's Thaumcraft recipes, then the aspect combinations. Recipes follow the
     * original mod's order of their results (by TC4 item and metadata, through the identity);
     * results with no TC4 item come after, by recipe id.
     */
    public static Catalog catalog(ClientLevel level, LegacyItemIdentity identity) {
        RegistryAccess registries = level.m_9598_();
        // Recipes with a null key sort after all the others, and keys compare by item and then by
        // metadata.
        Comparator<Recipe<?>> legacy = Comparator.comparing(recipe -> legacyKey(recipe, registries, identity),
                Comparator.nullsLast(Comparator.comparing(RecipeAspectData.Key::item).thenComparingInt(RecipeAspectData.Key::metadata)));
        // The filter keeps only the three types that rows handles, so the cast to InfusionRecipe
        // there always holds. Equal keys fall back to the recipe id string, which makes the order
        // independent of the manager's iteration order.
        List<Recipe<?>> recipes = level.m_7465_().m_44051_().stream()
                .filter(recipe -> recipe instanceof ArcaneRecipe || recipe instanceof CrucibleRecipe || recipe instanceof InfusionRecipe)
                .sorted(legacy.thenComparing(recipe -> recipe.m_6423_().toString())).toList();
        List<Supplier<List<BrowserRecipe>>> steps = new ArrayList<>();
        // Each lambda captures its recipe and builds nothing until Catalog runs it.
        for (Recipe<?> recipe : recipes) steps.add(() -> rows(recipe, registries));
        // Combination rows come after all recipe rows, one per compound aspect.
        for (Aspect aspect : TCAspects.catalog().compounds()) steps.add(() -> List.of(combination(aspect)));
        return new Catalog(steps);
    }

    private static RecipeAspectData.Key legacyKey(Recipe<?> recipe, RegistryAccess registries, LegacyItemIdentity identity) {
        ItemStack result = recipe.m_8043_(registries);
        // An empty result gives a null key, which the comparator places last.
        return result.m_41619_() ? null : identity.recipeKey(String.valueOf(ForgeRegistries.ITEMS.getKey(result.m_41720_())));
    }

    private static List<BrowserRecipe> rows(Recipe<?> recipe, RegistryAccess registries) {
        if (recipe instanceof ArcaneRecipe arcane) return arcane(arcane, registries).stream().toList();
        if (recipe instanceof CrucibleRecipe crucible) return List.of(crucible(crucible, registries));
        InfusionRecipe infusion = (InfusionRecipe) recipe;
        // Enchantment infusions give one row per level; every other infusion gives a single row.
        return infusion.enchantmentRecipe() ? enchantment(infusion) : List.of(infusion(infusion));
    }

    /**
     * The 3x3 grid row by row, a shaped pattern from its top left corner and a shapeless list in
     * order, so that every row has nine input groups; vis is in hundredths. Wand and sceptre
     * recipes make their result from the grid and have no row.
     */
    private static Optional<BrowserRecipe> arcane(ArcaneRecipe recipe, RegistryAccess registries) {
        ItemStack output = recipe.getResultItem(registries);
        // A recipe whose result item is empty gives no row at all.
        if (output.m_41619_()) return Optional.empty();
        JsonObject json = recipe.displayDefinition();
        List<List<ItemStack>> grid = new ArrayList<>();
        // All nine cells start as empty groups, so blank pattern spaces and missing cells still
        // take up a slot.
        for (int cell = 0; cell < 9; cell++) grid.add(List.of());
        if (json.has("pattern")) {
            JsonObject key = json.getAsJsonObject("key");
            List<JsonElement> rows = json.getAsJsonArray("pattern").asList();
            for (int row = 0; row < rows.size() && row < 3; row++) {
                String line = rows.get(row).getAsString();
                // A cell lands at row * 3 + column, so pattern ["AB", " C"] puts A at 0, B at 1
                // and C at 4. Spaces stay empty, and anything past three rows or columns is
                // ignored.
                for (int column = 0; column < line.length() && column < 3; column++)
                    if (line.charAt(column) != ' ') grid.set(row * 3 + column, items(Ingredient.m_43917_(key.get(String.valueOf(line.charAt(column))))));
            }
        } else {
            List<JsonElement> ingredients = json.getAsJsonArray("ingredients").asList();
            // Shapeless ingredients fill the cells from 0 upward, and any beyond nine are dropped.
            for (int cell = 0; cell < ingredients.size() && cell < 9; cell++) grid.set(cell, items(Ingredient.m_43917_(ingredients.get(cell))));
        }
        Map<String, Integer> vis = new LinkedHashMap<>();
        // Vis is stored in hundredths: 0.25 becomes 25 and 1.5 becomes 150, while a value with a
        // third decimal place, such as 0.125, makes intValueExact throw.
        if (json.has("vis")) for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("vis").entrySet())
            vis.put(entry.getKey(), entry.getValue().getAsBigDecimal().movePointRight(2).intValueExact());
        // Arcane rows always use variant 0.
        return Optional.of(new BrowserRecipe("arcane", recipe.getId() + "/0", research(json), grid, output, vis, Map.of(), 0, 0, false));
    }

    private static BrowserRecipe crucible(CrucibleRecipe recipe, RegistryAccess registries) {
        // A crucible row has one input group, the catalyst's stacks, and puts its costs in the
        // slot that arcane rows use for vis.
        return new BrowserRecipe("crucible", recipe.m_6423_().toString(), recipe.research(), List.of(items(recipe.catalyst())),
                recipe.m_8043_(registries), BrowserRecipe.amounts(recipe.costs()), Map.of(), 0, 0, false);
    }

    /**
     * The center's choices first, then each component's. A result patched onto the center is shown
     * on the first center choice the recipe takes.
     */
    private static BrowserRecipe infusion(InfusionRecipe recipe) {
        JsonObject json = recipe.displayDefinition();
        List<ItemStack> centers = new InfusionIngredient(json.getAsJsonObject("center")).displayStacks();
        // When no listed center is accepted, the output is the empty stack; otherwise the plan for
        // the first accepted center supplies it.
        ItemStack output = centers.stream().filter(recipe::acceptsCenter).findFirst().map(center -> recipe.plan(center).result()).orElse(ItemStack.f_41583_);
        List<List<ItemStack>> inputs = new ArrayList<>();
        inputs.add(centers);
        inputs.addAll(components(json));
        // A missing instability counts as 0, and the next field is 0 here, where enchantment rows
        // pass the plan's experience.
        return new BrowserRecipe("infusion", recipe.m_6423_() + "/0", research(json), inputs, output, aspects(json),
                Map.of(), json.has("instability") ? json.get("instability").getAsInt() : 0, 0, false);
    }

    /**
     * One row for each level the enchantment can reach from none, 0 to 1 up to 0 to its maximum,
     * priced as the recipe prices that step. The centers are every item the enchantment applies
     * to, and the result the first of them enchanted to the row's level (a book where none is).
     */
    private static List<BrowserRecipe> enchantment(InfusionRecipe recipe) {
        Enchantment enchantment = recipe.enchantment().orElseThrow();
        JsonObject json = recipe.displayDefinition();
        List<ItemStack> centers = new ArrayList<>();
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ItemStack stack = new ItemStack(item);
            // Every registered item is tried, and two fixed items are skipped even when the
            // enchantment accepts them.
            if (item != Items.f_41852_ && item != Items.f_42690_ && enchantment.m_6081_(stack)) centers.add(stack);
        }
        List<BrowserRecipe> rows = new ArrayList<>();
        for (int level = 1; level <= enchantment.m_6586_(); level++) {
            // Each row prices the step from level 0 to this level, so the level 3 row shows the
            // cost of going straight from none to 3.
            InfusionRecipe.Plan plan = recipe.enchantmentPlacement(0, level).orElseThrow();
            ItemStack output = centers.isEmpty() ? new ItemStack(Items.f_42690_) : centers.get(0).m_41777_();
            EnchantmentHelper.m_44865_(Map.of(enchantment, level), output);
            List<List<ItemStack>> inputs = new ArrayList<>();
            // All levels share the same centers list, and the component groups are read again from
            // the definition for each level.
            inputs.add(centers);
            inputs.addAll(components(json));
            Map<String, Integer> essentia = new LinkedHashMap<>();
            plan.essentia().forEach((aspect, amount) -> essentia.put(aspect.tag(), amount));
            // The row id comes from EnchantmentRecipeLevel for the recipe, 0 and the level, so
            // each level gets its own id.
            rows.add(new BrowserRecipe("infusion_enchantment", new EnchantmentRecipeLevel(recipe.m_6423_(), 0, level).id().toString(), research(json),
                    inputs, output, essentia, Map.of(), plan.instability(), plan.experience(), false));
        }
        return rows;
    }

    /** A compound aspect made of its two components, one of each (two of one that is both). */
    private static BrowserRecipe combination(Aspect aspect) {
        Map<String, Integer> parts = new LinkedHashMap<>();
        // Components resolve to their catalog tag where one is found and stay as written
        // otherwise; a compound of a and a gives {a: 2}.
        for (String component : aspect.components()) parts.merge(TCAspects.catalog().find(component).map(Aspect::tag).orElse(component), 1, Integer::sum);
        // A colon in the tag becomes a slash, so tag x:y gives an id ending in aspect_combine/x/y.
        return new BrowserRecipe("aspect_combine", "thaumcraft:aspect_combine/" + aspect.tag().replace(':', '/'), "",
                List.of(), ItemStack.f_41583_, parts, Map.of(aspect.tag(), 1), 0, 0, false);
    }

    /** The aspects one item holds, under the identity its aspects were resolved for. */
    public static BrowserRecipe item(ItemStack stack, String identity, AspectAmounts amounts) {
        // The stack fills the only input group, and the amounts go in the same slot that
        // combination uses for its result aspect.
        return new BrowserRecipe("item_aspects", identity, "", List.of(List.of(stack.m_255036_(1))), ItemStack.f_41583_,
                Map.of(), BrowserRecipe.amounts(amounts), 0, 0, false);
    }

    /**
     * The infusion recipes whose result is made from the center item itself (a patch over its
     * tag), so each center has its own row; enchantment recipes are listed by level instead.
     */
    public static List<InfusionRecipe> dynamicDefinitions(ClientLevel level) {
        // No level means there are no recipes to list.
        if (level == null) return List.of();
        // Only infusions whose result JSON has a patch are kept, and sorting by id keeps the list
        // in a fixed order.
        return level.m_7465_().m_44051_().stream().filter(InfusionRecipe.class::isInstance).map(InfusionRecipe.class::cast)
                .filter(recipe -> !recipe.enchantmentRecipe() && recipe.displayDefinition().getAsJsonObject("result").has("patch"))
                .sorted(Comparator.comparing(recipe -> recipe.m_6423_().toString())).toList();
    }

    /**
     * The row of this very stack on the recipe's center, with the result and costs the recipe gives
     * for it; none when the recipe does not take the stack, or the level's recipes no longer hold
     * this definition (they were reloaded since it was listed). The variant is the stack's query key.
     */
    public static Collection<BrowserRecipe> dynamicItem(ClientLevel level, ItemStack stack, InfusionRecipe definition) {
        // The identity comparison rejects a definition from before a reload, even when a recipe
        // with the same id exists now.
        if (level == null || level.m_7465_().m_44043_(definition.m_6423_()).orElse(null) != definition || !definition.acceptsCenter(stack)) return List.of();
        InfusionRecipe.Plan plan = definition.plan(stack);
        JsonObject json = definition.displayDefinition();
        List<List<ItemStack>> inputs = new ArrayList<>();
        inputs.add(List.of(stack.m_255036_(1)));
        inputs.addAll(components(json));
        Map<String, Integer> essentia = new LinkedHashMap<>();
        plan.essentia().forEach((aspect, amount) -> essentia.put(aspect.tag(), amount));
        // The variant is the hex hash of the stack's query key, so hashCode 255 gives /ff; stacks
        // with equal keys share one row id.
        String variant = Integer.toHexString(BrowserQueryStacks.key(stack).hashCode());
        // The final true marks this row as built for one stack, unlike every other row in this
        // class.
        return List.of(new BrowserRecipe("infusion", definition.m_6423_() + "/" + variant, research(json), inputs, plan.result(),
                essentia, Map.of(), plan.instability(), plan.experience(), true));
    }

    private static List<List<ItemStack>> components(JsonObject json) {
        List<List<ItemStack>> components = new ArrayList<>();
        // Component groups keep the JSON order, with one group per component.
        for (JsonElement component : json.getAsJsonArray("components")) components.add(new InfusionIngredient(component.getAsJsonObject()).displayStacks());
        return components;
    }

    private static Map<String, Integer> aspects(JsonObject json) {
        Map<String, Integer> aspects = new LinkedHashMap<>();
        // Keys are normalised through the catalog and merged, so two keys naming the same aspect
        // add up.
        if (json.has("aspects")) for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("aspects").entrySet())
            aspects.merge(TCAspects.catalog().require(entry.getKey()).tag(), entry.getValue().getAsInt(), Integer::sum);
        return aspects;
    }

    private static String research(JsonObject json) {
        // Recipes without a research key get the empty string.
        return json.has("research") ? json.get("research").getAsString() : "";
    }

    private static List<ItemStack> items(Ingredient ingredient) {
        return List.of(ingredient.m_43908_());
    }
}
