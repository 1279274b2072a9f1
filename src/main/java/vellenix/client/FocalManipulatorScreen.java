/*
 * Screen for a focal manipulator. It lists the upgrades offered for the focus in slot 0 as
 * buttons, and shows the vis a running job still needs. The list of upgrades the buttons were
 * built from is kept in shown. Each tick it is compared with a fresh list, and the screen is
 * rebuilt when they differ. A button press sends the upgrade's numeric id as the button id.
 */
package vellenix.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import vellenix.content.FocalManipulatorMenu;
import vellenix.content.FocusUpgrade;
import vellenix.content.WandFocusItem;

/**
 * A button for each upgrade the focus in the table is offered at its next rank, sending the
 * upgrade's id, which the server's menu starts; a running job shows the vis it still needs.
 */
public class FocalManipulatorScreen extends AbstractContainerScreen<FocalManipulatorMenu> {
    /**
     * Empty until the screen is first set up, then replaced each time it is set up again.
     */
    private List<FocusUpgrade> shown = List.of();

    public FocalManipulatorScreen(FocalManipulatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    private List<FocusUpgrade> offered() {
        // Slot 0 is the focus slot. An empty slot holds no WandFocusItem, so nothing is offered.
        ItemStack focus = f_97732_.m_38853_(0).m_7993_();
        // A next rank above 5 offers nothing, so a fully ranked focus shows no buttons.
        return focus.m_41720_() instanceof WandFocusItem item && item.nextRank(focus) <= 5 ? item.availableUpgrades(focus, item.nextRank(focus)) : List.of();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // shown is captured here, so the tick check compares against exactly the buttons built
        // now.
        shown = offered();
        // In two columns, either side of the focus slot.
        for (int i = 0; i < shown.size(); i++) {
            // The id is copied to a local so each button's handler sends its own upgrade's id.
            int id = shown.get(i).id;
            // Even indices go in the left column at x+8 and odd ones in the right at x+102, with
            // rows 13 px apart. Index 3, for example, lands in the right column at y+21.
            m_142416_(Button.m_253074_(Component.m_237115_(shown.get(i).nameKey()), b -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id))
                    .m_252987_(f_97735_ + (i % 2 == 0 ? 8 : 102), f_97736_ + 8 + i / 2 * 13, 66, 12).m_253136_());
        }
    }

    /** An applied upgrade or another focus changes what is offered, so the buttons follow. */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        // The lists are compared element by element, so a new list with the same upgrades in the
        // same order does not trigger a rebuild.
        if (!offered().equals(shown)) m_232761_();
    }

    @Override
    protected void m_280003_(GuiGraphics g, int x, int y) {
        // The number is drawn only while the table holds a job, and then it is the total of the
        // vis still remaining.
        if (f_97732_.table().size() > 0) {
            String job = f_97732_.table().remaining().total() + "";
            // It is centred on x = 88 in panel coordinates, at y 47, in dark grey.
            g.m_280056_(f_96547_, job, 88 - f_96547_.m_92895_(job) / 2, 47, 0x404040, false);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int x, int y) {
        LegacyGui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_, f_97732_.f_38839_);
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        // Background first, then slots and widgets, then tooltips on top.
        m_280273_(g);
        super.m_88315_(g, x, y, partial);
        m_280072_(g, x, y);
    }
}
