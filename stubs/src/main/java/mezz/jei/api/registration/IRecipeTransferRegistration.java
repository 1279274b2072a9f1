// Stand-in for JEI's IRecipeTransferRegistration (host): the handlers that move recipes into menus.
package mezz.jei.api.registration;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

public interface IRecipeTransferRegistration {
    IRecipeTransferHandlerHelper getTransferHelper();
    /** The plain handler: the recipe's inputs go to recipeSlotCount slots from recipeSlotStart, taken from the inventory slots after. */
    <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(Class<? extends C> containerClass, MenuType<C> menuType, RecipeType<R> recipeType,
                                                                       int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount);
    <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> recipeType);
}
