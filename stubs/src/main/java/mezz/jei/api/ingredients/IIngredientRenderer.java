// Stand-in for JEI's IIngredientRenderer (host): draws an ingredient value and gives its tooltip.
package mezz.jei.api.ingredients;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.TooltipFlag;

import mezz.jei.api.gui.builder.ITooltipBuilder;

public interface IIngredientRenderer<T> {
    void render(GuiGraphics guiGraphics, T ingredient);
    List<Component> getTooltip(T ingredient, TooltipFlag tooltipFlag);

    /** The rich tooltip: the plain lines unless the renderer adds more. */
    default void getTooltip(ITooltipBuilder tooltip, T ingredient, TooltipFlag tooltipFlag) {
        tooltip.addAll(getTooltip(ingredient, tooltipFlag));
    }
}
