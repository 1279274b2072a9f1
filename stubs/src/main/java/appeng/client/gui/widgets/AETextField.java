// Stand-in for AE2's AETextField (host): a terminal's text box, with the tooltip it shows on hover.
package appeng.client.gui.widgets;

import java.util.List;

import net.minecraft.network.chat.Component;

public class AETextField {
    private String value = "";
    private List<Component> tooltip = List.of();

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    /**
     * Only stored here; AE2's field shows it on hover.
     */
    public void setTooltipMessage(List<Component> tooltip) { this.tooltip = List.copyOf(tooltip); }
}
