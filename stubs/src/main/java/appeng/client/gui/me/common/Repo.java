// Stand-in for AE2's Repo (host): the client's copy of a terminal's entries and the view the search leaves of them, pinned keys first (AeAspectRepoMixin's target).
package appeng.client.gui.me.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appeng.api.stacks.AEKey;
import appeng.client.gui.me.search.RepoSearch;
import appeng.menu.me.common.GridInventoryEntry;

public class Repo {
    private final RepoSearch search = new RepoSearch();
    private final Map<Long, GridInventoryEntry> entries = new LinkedHashMap<>();
    private final List<GridInventoryEntry> view = new ArrayList<>();
    /**
     * Never set here, so it stays false; AE2 sets it from the screen.
     */
    private boolean paused;

    public String getSearchString() { return search.getSearchString(); }
    public void setSearchString(String searchString) { search.setSearchString(searchString); }

    /** While paused (the mouse is over the terminal's slots) the view keeps its order, so entries do not jump away from the cursor. */
    public boolean isPaused() { return paused; }

    /** A paused view only drops what is gone; otherwise it is built again from the entries. */
    public void updateView() {
        if (isPaused()) {
            view.removeIf(entry -> !entries.containsKey(entry.getSerial()));
            return;
        }
        // No sorting here; AE2 orders the view by the terminal's sort setting.
        view.clear();
        addEntriesToView(entries.values());
    }

    /** Pinned keys come first whatever the search says, then every other entry the search accepts. */
    private void addEntriesToView(Collection<GridInventoryEntry> list) {
        List<GridInventoryEntry> rest = new ArrayList<>(list);
        if (!PinnedKeys.isEmpty()) {
            for (AEKey key : PinnedKeys.getPinnedKeys())
                for (GridInventoryEntry entry : list)
                    if (entry.getWhat().equals(key) && rest.remove(entry)) view.add(entry);
        }
        for (GridInventoryEntry entry : rest) if (search.accepts(entry)) view.add(entry);
    }
}
