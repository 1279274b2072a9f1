/*
 * Answers the recipe viewer's item lookups for infusion enchantment rows. getAllRecipes() filters
 * the supplied rows to that kind on every call, and both lookups scan those rows, resolving each
 * one to the client's InfusionRecipe through recipe(). A lookup by use asks the recipe whether it
 * accepts the item at the centre. A lookup by result compares the item's enchantment level with
 * the level parsed from the row's id. isHandledInput and isHandledOutput run the full lookups.
 */
package vellenix.compat.jei;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.advanced.ISimpleRecipeManagerPlugin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import vellenix.content.InfusionRecipe;
import vellenix.research.BrowserRecipe;
import vellenix.research.EnchantmentRecipeLevel;

/**
 * Finds infusion enchantment rows by item: as uses, every row whose recipe can enchant the item
 * further; as the way to make it, every row reaching a level the item (or book) carries. The rows
 * are the ones the viewer shows, taken fresh on each lookup.
 */
final class EnchantmentRecipeLookup implements ISimpleRecipeManagerPlugin<BrowserRecipe> {
    /**
     * Read on every call rather than stored, so changes in what the viewer shows apply to the next
     * lookup.
     */
    private final Supplier<List<BrowserRecipe>> visible;

    EnchantmentRecipeLookup(Supplier<List<BrowserRecipe>> visible) {
        this.visible = visible;
    }

    @Override public boolean isHandledInput(ITypedIngredient<?> input) { return !getRecipesForInput(input).isEmpty(); }
    @Override public boolean isHandledOutput(ITypedIngredient<?> output) { return !getRecipesForOutput(output).isEmpty(); }

    @Override public List<BrowserRecipe> getRecipesForInput(ITypedIngredient<?> input) {
        Optional<ItemStack> stack = input.getItemStack();
        // Ingredients that are not items match nothing.
        if (stack.isEmpty()) return List.of();
        // Rows whose recipe cannot be found are dropped, since recipe() returns empty for them.
        return getAllRecipes().stream().filter(row -> recipe(row).filter(recipe -> recipe.acceptsCenter(stack.get())).isPresent()).toList();
    }

    @Override public List<BrowserRecipe> getRecipesForOutput(ITypedIngredient<?> output) {
        Optional<ItemStack> stack = output.getItemStack();
        if (stack.isEmpty()) return List.of();
        // The levels the stack carries, by enchantment; an enchantment it lacks counts as level 0
        // below.
        Map<Enchantment, Integer> carried = EnchantmentHelper.m_44831_(stack.get());
        return getAllRecipes().stream().filter(row -> {
            EnchantmentRecipeLevel level = EnchantmentRecipeLevel.parse(ResourceLocation.parse(row.id()));
            Optional<Enchantment> enchantment = recipe(row).flatMap(InfusionRecipe::enchantment);
            // The match is exact: an item carrying level 3 of the row's enchantment matches only a
            // row whose after() is 3, not rows for lower levels. Rows whose id parses to no level
            // are skipped.
            return level != null && enchantment.isPresent() && carried.getOrDefault(enchantment.get(), 0) == level.after();
        }).toList();
    }

    @Override public List<BrowserRecipe> getAllRecipes() {
        // kind() is compared with equals, so the text must match exactly, case included.
        return visible.get().stream().filter(row -> row.kind().equals("infusion_enchantment")).toList();
    }

    /** The client's recipe behind a row; none without a world or once the recipes no longer hold it. */
    static Optional<InfusionRecipe> recipe(BrowserRecipe row) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        ResourceLocation id = row.sourceRecipeId();
        // Without a world or a source id, the row resolves to nothing rather than failing.
        if (level == null || id == null) return Optional.empty();
        // An id that names a recipe of another class also yields empty.
        return level.m_7465_().m_44043_(id).filter(InfusionRecipe.class::isInstance).map(InfusionRecipe.class::cast);
    }
}
