/*
 * Shows a HoverHarnessMenu as a plain LegacyGui panel at the screen's f_97735_, f_97736_ corner,
 * sized f_97726_ by f_97727_, with a frame under every slot in the menu's f_38839_. m_88315_
 * places the parent's drawing between m_280273_ and m_280072_.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.HoverHarnessMenu;

/** The harness's fuel jar slot over the inventory; the menu has no buttons. */
public class HoverHarnessScreen extends AbstractContainerScreen<HoverHarnessMenu> {
    public HoverHarnessScreen(HoverHarnessMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int x, int y) {
        LegacyGui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_, f_97732_.f_38839_);
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        m_280273_(g);
        super.m_88315_(g, x, y, partial);
        m_280072_(g, x, y);
    }
}
