// Stand-in for JEI's IRecipeSlotDrawablesView (host): the placed slots of one recipe.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotDrawablesView {
    List<IRecipeSlotDrawable> getSlots();
}
