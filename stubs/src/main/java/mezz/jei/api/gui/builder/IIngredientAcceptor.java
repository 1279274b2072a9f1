// Stand-in for JEI's IIngredientAcceptor (host): takes the ingredient values of a slot.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;

import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientAcceptor<THIS extends IIngredientAcceptor<THIS>> {
    <I> THIS addIngredient(IIngredientType<I> type, I ingredient);
    THIS addItemStacks(List<ItemStack> stacks);
    THIS addItemStack(ItemStack stack);
}
