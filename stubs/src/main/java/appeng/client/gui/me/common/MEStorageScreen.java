// Stand-in for AE2's MEStorageScreen (host): a terminal screen's search box driving its repo; nothing is drawn (AeAspectScreenMixin's target).
package appeng.client.gui.me.common;

import java.util.List;

import net.minecraft.network.chat.Component;

import appeng.client.gui.widgets.AETextField;

public class MEStorageScreen {
    protected final Repo repo;
    private final AETextField searchField = new AETextField();

    /**
     * Takes only a repo here; AE2's constructor takes menu, inventory, title and style.
     */
    public MEStorageScreen(Repo repo) { this.repo = repo; }

    private void setSearchText(String value) {
        searchField.setValue(value);
        updateSearch();
    }

    /** The repo filters by the box's text, and the box's tooltip says how searching works. */
    private void updateSearch() {
        repo.setSearchString(searchField.getValue());
        repo.updateView();
        searchField.setTooltipMessage(List.of(Component.m_237115_("gui.tooltips.ae2.SearchTooltip")));
    }
}
