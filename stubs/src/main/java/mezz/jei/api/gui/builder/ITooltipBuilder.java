// Stand-in for JEI's ITooltipBuilder (host): collects a tooltip's lines and components.
package mezz.jei.api.gui.builder;

import java.util.Collection;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

public interface ITooltipBuilder {
    void add(FormattedText line);
    void addAll(Collection<? extends FormattedText> lines);
    void add(TooltipComponent component);
}
