/*
 * Deconstruction table screen that reads the menu's synced data slots each frame or tick. It draws
 * the countdown as a progress bar and labels the claim button with the pending primal. Pressing
 * the button sends button id 1 to the server with the menu's container id.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.DeconstructionTableMenu;

import thaumcraft.api.client.ClientAspectViews;

/** The countdown as a bar and the pending primal on the claim button (button id 1), both from the menu's data slots. */
public class DeconstructionTableScreen extends AbstractContainerScreen<DeconstructionTableMenu> {
    private Button claim;

    public DeconstructionTableScreen(DeconstructionTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    private Component pending() {
        // With nothing pending the label is "-", not an aspect name.
        return Component.m_237113_(f_97732_.pending() == null ? "-" : ClientAspectViews.view(f_97732_.pending()).displayName());
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The button is fixed at 70×20 below the progress bar, in the panel's own coordinates.
        claim = m_142416_(Button.m_253074_(pending(), b -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 1))
                .m_252987_(f_97735_ + 90, f_97736_ + 30, 70, 20).m_253136_());
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // The pending aspect arrives through data slots after the screen opens, so the label is
        // rebuilt every tick.
        claim.m_93666_(pending());
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int x, int y) {
        LegacyGui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_, f_97732_.f_38839_);
        // A 70 px track sits behind the bar. The fill width is (40 − remaining) × 70 / 40, so
        // remaining 40 draws 0 px, remaining 20 draws 35 px and remaining 1 draws 68 px.
        g.m_280509_(f_97735_ + 90, f_97736_ + 20, f_97735_ + 160, f_97736_ + 24, 0xFF555555);
        // A cycle counts down from 40 (DeconstructionTableBlockEntity); 0 is idle.
        if (f_97732_.remaining() > 0)
            g.m_280509_(f_97735_ + 90, f_97736_ + 20, f_97735_ + 90 + (40 - f_97732_.remaining()) * 70 / 40, f_97736_ + 24, 0xFF80FF80);
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        // Background first, then slots and widgets, then tooltips on top.
        m_280273_(g);
        super.m_88315_(g, x, y, partial);
        m_280072_(g, x, y);
    }
}
