/*
 * Shows the menu's recipe choices as a column of buttons, rebuilding them whenever the label texts
 * change, and prints how many are selected against the limit. labels() is the single source of the
 * button texts: m_7856_ builds one button per label and remembers the list in shown, and m_181908_
 * recomputes labels() on every call and compares the result with shown to decide whether to call
 * m_232761_. The menu's process() may be null, in which case no recipe is ticked and no count is
 * drawn.
 */
package vellenix.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.ThaumatoriumMenu;

/**
 * Lists the recipes the menu offers for its input, the selected ones ticked; a button sends the
 * recipe's index in the menu's choices, which the server's menu toggles.
 */
public class ThaumatoriumScreen extends AbstractContainerScreen<ThaumatoriumMenu> {
    /**
     * The labels the current buttons were made from; it starts empty and is replaced each time
     * m_7856_ runs.
     */
    private List<String> shown = List.of();

    public ThaumatoriumScreen(ThaumatoriumMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    private List<String> labels() {
        // Without a process nothing counts as selected, so every label comes out unticked.
        List<ResourceLocation> selected = f_97732_.process() == null ? List.of() : f_97732_.process().selected();
        // Label order follows choices(), so a label's position is the index its button sends. A
        // ticked label is the recipe's result name with the tick and a space in front.
        return f_97732_.choices().stream().map(recipe -> (selected.contains(recipe.m_6423_()) ? "\u2714 " : "")
                + recipe.m_8043_(f_96541_.f_91073_.m_9598_()).m_41786_().getString()).toList();
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        shown = labels();
        for (int i = 0; i < shown.size(); i++) {
            // A per-iteration copy of i, because the lambda cannot capture the changing loop
            // variable.
            int id = i;
            // Buttons are 12 high and placed 13 apart, leaving a one-pixel gap between rows; the
            // third one (i = 2) starts 34 pixels below the panel's top.
            m_142416_(Button.m_253074_(Component.m_237113_(shown.get(i)), b -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id))
                    .m_252987_(f_97735_ + 70, f_97736_ + 8 + i * 13, 98, 12).m_253136_());
        }
    }

    /** The server's answer arrives as a changed selection (or the input changes the choices), so the buttons follow. */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Whole lists are compared, so a tick added or removed, a renamed result or a changed
        // number of choices all count as a change.
        if (!labels().equals(shown)) m_232761_();
    }

    @Override
    protected void m_280003_(GuiGraphics g, int x, int y) {
        // The count is drawn only while a process exists, as the selected size, a slash and the
        // limit, e.g. "2/3".
        if (f_97732_.process() != null)
            g.m_280056_(f_96547_, f_97732_.process().selected().size() + "/" + f_97732_.process().limit(), 48, 40, 0x404040, false);
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int x, int y) {
        LegacyGui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_, f_97732_.f_38839_);
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        // Order matters here: what m_280273_ draws lies beneath everything super draws, and
        // m_280072_ draws last, on top.
        m_280273_(g);
        super.m_88315_(g, x, y, partial);
        m_280072_(g, x, y);
    }
}
