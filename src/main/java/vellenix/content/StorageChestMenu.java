/*
 * Builds a chest menu over the whole container but shows it six rows at a time. Only slots on the
 * current page are active. The player inventory moves up to sit below a six-row view. m_6366_
 * turns a button id into a page change through showPage.
 */
package vellenix.content;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;

/** A chest menu that shows six rows at a time, paged in six-row steps. */
public class StorageChestMenu extends ChestMenu {

    public static final int VISIBLE_ROWS = 6;

    private int page;

    public StorageChestMenu(int id, Inventory inventory, Container chest) {
        super(TCArcane.storageChestMenu(chest.m_6643_()), id, inventory, chest,
                chest.m_6643_() / 9);
    }

    public int pages() {
        // Rounds up: 15 rows give 3 pages.
        return (this.m_39265_() + VISIBLE_ROWS - 1) / VISIBLE_ROWS;
    }

    public int page() {
        return this.page;
    }

    public void showPage(int requested) {
        // Clamps to 0..pages-1. With zero rows the min gives -1, and the max raises it back to 0.
        this.page = Math.max(0, Math.min(pages() - 1, requested));
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // An id outside the page range is refused and the page stays unchanged.
        if (id < 0 || id >= pages()) {
            return false;
        }
        showPage(id);
        return true;
    }

    @Override
    protected Slot m_38897_(Slot detail) {
        int slot = detail.m_150661_();
        if (detail.f_40218_ instanceof Inventory) {
            // The parent placed the inventory below all rows. Moving it up by 18 per row beyond
            // six puts it under the visible six; 10 rows give an offset of 72.
            int offset = (this.m_39265_() - VISIBLE_ROWS) * 18;
            return super.m_38897_(
                    new Slot(detail.f_40218_, slot, detail.f_40220_, detail.f_40221_ - offset));
        }
        int row = slot / 9;
        // Rows wrap into six positions: row 7 sits at y 36 (18 + 1*18) and belongs to page 1.
        return super.m_38897_(new Slot(detail.f_40218_, slot, detail.f_40220_, 18 + row % VISIBLE_ROWS * 18) {
            @Override
            public boolean m_6659_() {
                return StorageChestMenu.this.page == row / VISIBLE_ROWS;
            }
        });
    }
}
