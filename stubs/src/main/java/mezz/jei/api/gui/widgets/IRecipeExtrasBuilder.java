// Stand-in for JEI's IRecipeExtrasBuilder (host): the widgets, drawables and input handlers a recipe page adds around its slots.
package mezz.jei.api.gui.widgets;

import java.util.List;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView;
import mezz.jei.api.gui.inputs.IJeiInputHandler;

public interface IRecipeExtrasBuilder {
    IRecipeSlotDrawablesView getRecipeSlots();
    IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> slots, int columns, int visibleRows);
    void addDrawable(IDrawable drawable, int xPos, int yPos);
    void addInputHandler(IJeiInputHandler inputHandler);
}
