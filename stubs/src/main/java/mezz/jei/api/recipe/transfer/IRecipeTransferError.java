// Stand-in for JEI's IRecipeTransferError (host): why a recipe cannot be moved into a menu; a handler returns null when it can.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
}
