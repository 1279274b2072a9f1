// Stand-in for JEI's IFocusGroup (host): the foci a recipe is shown for.
package mezz.jei.api.recipe;

import java.util.List;

public interface IFocusGroup {
    List<IFocus<?>> getAllFocuses();
}
