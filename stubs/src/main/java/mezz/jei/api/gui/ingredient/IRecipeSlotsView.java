// Stand-in for JEI's IRecipeSlotsView (host): the laid-out slots of one recipe, in layout order.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();
}
