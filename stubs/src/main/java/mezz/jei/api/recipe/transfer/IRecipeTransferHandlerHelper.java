// Stand-in for JEI's IRecipeTransferHandlerHelper (host): builds the common slot-moving handler and slot views.
package mezz.jei.api.recipe.transfer;

import java.util.List;

import net.minecraft.world.inventory.AbstractContainerMenu;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;

public interface IRecipeTransferHandlerHelper {
    <C extends AbstractContainerMenu, R> IRecipeTransferHandler<C, R> createUnregisteredRecipeTransferHandler(IRecipeTransferInfo<C, R> info);
    IRecipeSlotsView createRecipeSlotsView(List<IRecipeSlotView> slotViews);
}
