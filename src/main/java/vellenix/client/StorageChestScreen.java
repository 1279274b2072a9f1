/*
 * Shows a StorageChestMenu with the 54-slot chest texture, and adds a pager whenever the menu
 * reports more than one page. With paging on, the screen gains two buttons, a centered page label
 * and an extra footer drawn below the chest. turn changes the menu's page locally and, for nonzero
 * steps, passes the new page to m_105208_ along with the menu's f_38840_.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.StorageChestMenu;

public class StorageChestScreen extends AbstractContainerScreen<StorageChestMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation
            .parse("minecraft:textures/gui/container/generic_54.png");
    private static final int CHEST_HEIGHT = 222;
    private static final int FOOTER_HEIGHT = 18;

    private Button previous;
    private Button next;

    public StorageChestScreen(StorageChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // f_97727_ becomes 222 and f_97731_ becomes 222 - 94 = 128.
        f_97727_ = CHEST_HEIGHT;
        f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        if (f_97732_.pages() > 1) {
            // Center chest and footer together so the pager fits on screen.
            f_97736_ = Math.max(0, (f_96544_ - CHEST_HEIGHT - FOOTER_HEIGHT) / 2);
            // The buttons sit one row below the chest, at x offsets 55 and 101, each 20 by 14.
            previous = m_142416_(Button.m_253074_(Component.m_237113_("\u2039"), b -> turn(-1))
                    .m_252987_(f_97735_ + 55, f_97736_ + CHEST_HEIGHT + 1, 20, 14).m_253136_());
            next = m_142416_(Button.m_253074_(Component.m_237113_("\u203a"), b -> turn(1))
                    .m_252987_(f_97735_ + 101, f_97736_ + CHEST_HEIGHT + 1, 20, 14).m_253136_());
            // turn(0) syncs the button states to the current page without sending anything.
            turn(0);
        }
    }

    private void turn(int delta) {
        f_97732_.showPage(f_97732_.page() + delta);
        // A zero step skips the send, and the null checks skip it when either field is absent.
        if (delta != 0 && f_96541_ != null && f_96541_.f_91072_ != null) {
            f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, f_97732_.page());
        }
        // With 3 pages: at page 0, previous is off and next on; at page 2, next is off.
        previous.f_93623_ = f_97732_.page() > 0;
        next.f_93623_ = f_97732_.page() + 1 < f_97732_.pages();
    }

    @Override
    protected void m_280003_(GuiGraphics g, int x, int y) {
        super.m_280003_(g, x, y);
        if (f_97732_.pages() > 1) {
            // The label is one-based, so page 0 of 3 reads "1/3". It is centered across f_97726_
            // at y 226.
            String page = f_97732_.page() + 1 + "/" + f_97732_.pages();
            g.m_280056_(f_96547_, page, (f_97726_ - f_96547_.m_92895_(page)) / 2, CHEST_HEIGHT + 4, 0x404040, false);
        }
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int x, int y) {
        // The top 125 rows are 17 plus six slot rows of 18.
        g.m_280218_(TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, 17 + 18 * 6);
        boolean paged = f_97732_.pages() > 1;
        int footerStart = 217;
        // From texture row 126, it draws 92 rows when paged (217 - 125) and 96 otherwise.
        g.m_280218_(TEXTURE, f_97735_, f_97736_ + 17 + 18 * 6, 0, 126, f_97726_, paged ? footerStart - (17 + 18 * 6) : 96);
        if (paged) {
            // Stretch the side walls down over the footer and close it with the bottom edge.
            int bottom = CHEST_HEIGHT + FOOTER_HEIGHT - 3;
            for (int row = footerStart; row < bottom; row += 8) {
                g.m_280218_(TEXTURE, f_97735_, f_97736_ + row, 0, 6, f_97726_, Math.min(8, bottom - row));
            }
            g.m_280218_(TEXTURE, f_97735_, f_97736_ + CHEST_HEIGHT + FOOTER_HEIGHT - 3, 0, 219, f_97726_, 3);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        // m_280273_ runs before the container draws and m_280072_ after, so the latter is layered
        // on top.
        m_280273_(g);
        super.m_88315_(g, x, y, partial);
        m_280072_(g, x, y);
    }
}
