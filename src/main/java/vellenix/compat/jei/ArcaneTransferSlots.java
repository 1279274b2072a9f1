/*
 * Matches a recipe's input groups to the page's grid slot views by position, so index i of inputs
 * lines up with the slot named "items/i". The list returned always has exactly as many views as
 * there are input groups.
 */
package vellenix.compat.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.world.item.ItemStack;

/**
 * The arcane page's grid slots, "items/0" to "items/8", in grid order. The page's other input slots
 * (the research and the vis costs) are not items for the workbench and are left out.
 */
final class ArcaneTransferSlots {
    private ArcaneTransferSlots() {}

    /** One view per input group; a group whose slot the page lacks gets an empty view, so later groups keep their cells. */
    static List<IRecipeSlotView> items(IRecipeSlotsView view, List<List<ItemStack>> inputs) {
        List<IRecipeSlotView> items = new ArrayList<>();
        // With nine groups and no "items/4" slot, index 4 gets EMPTY and "items/5" still lands at
        // index 5.
        for (int i = 0; i < inputs.size(); i++) {
            String name = "items/" + i;
            // The first slot whose optional name equals the wanted one is taken; unnamed slots
            // never match.
            items.add(view.getSlotViews().stream().filter(slot -> slot.getSlotName().filter(name::equals).isPresent()).findFirst().orElse(EMPTY));
        }
        return items;
    }

    /**
     * One shared view with no ingredients and no name; its INPUT role matches that of the grid
     * cells it fills.
     */
    private static final IRecipeSlotView EMPTY = new IRecipeSlotView() {
        @Override public Stream<ITypedIngredient<?>> getAllIngredients() { return Stream.empty(); }
        @Override public RecipeIngredientRole getRole() { return RecipeIngredientRole.INPUT; }
        @Override public Optional<String> getSlotName() { return Optional.empty(); }
    };
}
