/*
 * Builds the recipe options a research page shows from the RecipeManager the game has loaded.
 * options checks the page type against a fixed set, then collect walks the page's recipe tree. Id
 * references look up recipes directly. Item references scan every loaded recipe of the matching
 * type and keep those whose result the book's stack shows. Sequences and ore lists recurse into
 * their elements in order. option converts each found recipe, handling shaped, shapeless and
 * arcane recipes and passing all three through crafting into an Option.
 */
package vellenix.research;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;

import vellenix.content.ArcaneRecipe;
import vellenix.content.TCArcane;

/**
 * Crafting pages drawn from the recipes the game has loaded rather than from the book's data. A
 * page names its recipes by id (a "modern" reference) or by the stack they make (an item
 * recipe); sequences and ore lists gather the options of their elements in order.
 */
public final class LiveBookRecipes {
    /**
     * Crucible, infusion and smelting pages pass this check, but option only converts shaped,
     * shapeless and arcane recipes, so those pages gain entries only when a referenced recipe is
     * one of these.
     */
    private static final Set<ResearchPage.Type> SUPPORTED = Set.of(ResearchPage.Type.NORMAL_CRAFTING,
            ResearchPage.Type.ARCANE_CRAFTING, ResearchPage.Type.CRUCIBLE_CRAFTING, ResearchPage.Type.INFUSION_CRAFTING,
            ResearchPage.Type.INFUSION_ENCHANTMENT, ResearchPage.Type.SMELTING);

    private LiveBookRecipes() {
    }

    /**
     * One recipe as a page shows it. inputs are the slots' choices (for crafting, row by row);
     * width 0 marks a shapeless recipe; aspects are tag to amount, in hundredths of vis for arcane
     * recipes.
     */
    public record Option(ResearchPage.Type type, List<List<ItemStack>> inputs, int width, ItemStack output,
                         Map<String, Integer> aspects, int instability, String caption, int xp) {
        /**
         * The slot lists and the outer list become unmodifiable, and the aspects are copied into a
         * LinkedHashMap first, so the caller's iteration order is kept while later edits to the
         * caller's map do not show.
         */
        public Option {
            inputs = inputs.stream().map(List::copyOf).toList();
            aspects = Collections.unmodifiableMap(new LinkedHashMap<>(aspects));
        }
    }

    /** Compound constructions are drawn from the book's own data, so they are not live. */
    public static boolean supported(ResearchPage.Type type) {
        return SUPPORTED.contains(type);
    }

    /**
     * The options of a page, in the order the page names them. Recipes this side cannot show (a
     * missing id, a kind with no layout yet, a wand recipe with no fixed result) are left out.
     */
    public static List<Option> options(ResearchPage page, RecipeManager recipes, RegistryAccess registries) {
        // Unsupported types return before any lookup, and the list is copied so callers always get
        // an unmodifiable list.
        if (!supported(page.type())) return List.of();
        List<Option> options = new ArrayList<>();
        collect(page.type(), page.recipe(), recipes, registries, options);
        return List.copyOf(options);
    }

    private static void collect(ResearchPage.Type type, ResearchPage.Recipe recipe, RecipeManager recipes,
            RegistryAccess registries, List<Option> options) {
        // Only references whose source is exactly "modern" are looked up by id; references from
        // any other source add nothing.
        if (recipe instanceof ResearchPage.Reference reference && reference.source().equals("modern")) {
            for (String key : reference.keys()) {
                ResourceLocation id = ResourceLocation.m_135820_(key);
                // A key that m_135820_ cannot turn into an id gives null and is skipped; an id
                // with no loaded recipe, or a recipe option cannot convert, adds nothing.
                if (id != null) recipes.m_44043_(id).flatMap(found -> option(found, registries)).ifPresent(options::add);
            }
        } else if (recipe instanceof ResearchPage.Item item) {
            // Every loaded recipe is scanned, so these options follow the manager's iteration
            // order rather than the page's.
            for (Recipe<?> found : recipes.m_44051_()) {
                if (found.m_6671_() != kind(type)) continue;
                Optional<Option> option = option(found, registries);
                if (option.isPresent() && shows(item.stack(), option.get().output())) options.add(option.get());
            }
        } else if (recipe instanceof ResearchPage.Sequence sequence) {
            // Elements recurse with the page's own type, so nested references append to the same
            // list in element order.
            for (ResearchPage.Recipe element : sequence.elements()) collect(type, element, recipes, registries, options);
        } else if (recipe instanceof ResearchPage.Ore ore) {
            for (ResearchPage.Recipe element : ore.elements()) collect(type, element, recipes, registries, options);
        }
    }

    /** The recipe type searched for a page that names its recipe by output; null where none is loaded yet. */
    private static RecipeType<?> kind(ResearchPage.Type type) {
        return switch (type) {
            case NORMAL_CRAFTING -> RecipeType.f_44107_;
            case ARCANE_CRAFTING -> TCArcane.RECIPE_TYPE.get();
            default -> null;
        };
    }

    // The stack matches when one of the items the book shows for it is the recipe's output item.
    private static boolean shows(ResearchDefinition.Stack stack, ItemStack output) {
        if (output.m_41619_()) return false;
        // Bundled variants are used when find has an entry for the stack; otherwise whatever
        // resolve(stack, 0) returns stands in.
        List<ItemStack> shown = ResearchDisplayItems.bundled().find(stack).map(ResearchDisplayItems.Entry::variants)
                .orElseGet(() -> ResearchDisplayItems.bundled().resolve(stack, 0).stream().toList());
        return shown.stream().anyMatch(variant -> variant.m_150930_(output.m_41720_()));
    }

    private static Optional<Option> option(Recipe<?> recipe, RegistryAccess registries) {
        // Shaped recipes keep their width so the page can wrap the flat cell list into rows; the
        // result is read through the registries.
        if (recipe instanceof ShapedRecipe shaped)
            return Optional.of(crafting(ResearchPage.Type.NORMAL_CRAFTING, shaped.m_7527_(), shaped.width(), shaped.m_8043_(registries), Map.of()));
        // Shapeless recipes pass width 0, the Option marker for no fixed grid.
        if (recipe instanceof ShapelessRecipe shapeless)
            return Optional.of(crafting(ResearchPage.Type.NORMAL_CRAFTING, shapeless.m_7527_(), 0, shapeless.m_8043_(registries), Map.of()));
        if (recipe instanceof ArcaneRecipe arcane) return arcane(arcane, registries);
        return Optional.empty();
    }

    /**
     * An arcane recipe shows its vanilla-shaped or shapeless grid and its vis in hundredths. Wand
     * and sceptre recipes depend on the grid and have no fixed page.
     */
    private static Optional<Option> arcane(ArcaneRecipe recipe, RegistryAccess registries) {
        ItemStack output = recipe.getResultItem(registries);
        // A result that m_41619_ flags ends the conversion before the grid is read, so that recipe
        // gets no page.
        if (output.m_41619_()) return Optional.empty();
        JsonObject json = recipe.displayDefinition();
        LinkedHashMap<String, Integer> vis = new LinkedHashMap<>();
        // Vis amounts become exact hundredths: "1.5" gives 150, while a value with a third decimal
        // place, such as 0.125, makes intValueExact throw ArithmeticException.
        if (json.has("vis")) for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("vis").entrySet())
            vis.put(entry.getKey(), entry.getValue().getAsBigDecimal().movePointRight(2).intValueExact());
        List<Ingredient> cells = new ArrayList<>();
        int width;
        if (json.has("pattern")) {
            List<String> rows = new ArrayList<>();
            json.getAsJsonArray("pattern").forEach(row -> rows.add(row.getAsString()));
            // The width is the first row's length; an empty pattern array makes rows.get(0) throw.
            width = rows.get(0).length();
            JsonObject key = json.getAsJsonObject("key");
            // Cells are read row by row, left to right. A space becomes m_43929_(), and every
            // other symbol is looked up in the key object.
            for (String row : rows)
                for (char symbol : row.toCharArray())
                    cells.add(symbol == ' ' ? Ingredient.m_43929_() : Ingredient.m_43917_(key.get(String.valueOf(symbol))));
        } else {
            width = 0;
            json.getAsJsonArray("ingredients").forEach(ingredient -> cells.add(Ingredient.m_43917_(ingredient)));
        }
        return Optional.of(crafting(ResearchPage.Type.ARCANE_CRAFTING, cells, width, output, vis));
    }

    private static Option crafting(ResearchPage.Type type, List<Ingredient> cells, int width, ItemStack output, Map<String, Integer> aspects) {
        List<List<ItemStack>> inputs = new ArrayList<>();
        // Each cell's m_43908_() array becomes that slot's list of choices, keeping the cell
        // order.
        for (Ingredient cell : cells) inputs.add(List.of(cell.m_43908_()));
        // Live recipes carry no instability, caption or xp, so these are always 0, empty and 0.
        return new Option(type, inputs, width, output, aspects, 0, "", 0);
    }
}
