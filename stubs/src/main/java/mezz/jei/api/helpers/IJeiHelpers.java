// Stand-in for JEI's IJeiHelpers (host): the helpers JEI lends plugins.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
    IFocusFactory getFocusFactory();
    IModIdHelper getModIdHelper();
}
