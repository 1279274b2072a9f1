// Stand-in for JEI's IRecipeSlotDrawable (host): a laid-out slot as the recipe page places it.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotDrawable extends IRecipeSlotView {
}
