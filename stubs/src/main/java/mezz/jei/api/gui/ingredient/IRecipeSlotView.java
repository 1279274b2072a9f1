// Stand-in for JEI's IRecipeSlotView (host): what one laid-out slot holds.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotView {
    Stream<ITypedIngredient<?>> getAllIngredients();
    RecipeIngredientRole getRole();
    Optional<String> getSlotName();

    default boolean isEmpty() { return getAllIngredients().findAny().isEmpty(); }

    /** The slot's values of one type, in order. */
    @SuppressWarnings("unchecked")
    default <T> Stream<T> getIngredients(IIngredientType<T> type) {
        return getAllIngredients().filter(typed -> typed.getType().equals(type)).map(typed -> (T) typed.getIngredient());
    }

    default Stream<ItemStack> getItemStacks() { return getAllIngredients().flatMap(typed -> typed.getItemStack().stream()); }
}
