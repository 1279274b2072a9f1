/*
 * Holds the research book's browsing state: the selected category, pan and zoom over the category
 * map, the open entry with its page spread, and a back history of linked entries. Until refresh
 * supplies knowledge, categories, views and search return empty and canRead is false. The
 * browser's view for the current category is cached, and refresh, category changes and viewport
 * changes drop it. Pan changes from viewport, zoom, drag, focus and centering are clamped to that
 * view's bounds. Entries open through open, openSearch or follow, and pages turn in spreads of
 * two.
 */
package vellenix.research;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import thaumcraft.api.research.ResearchPresentation;

public class ResearchBookNavigation {
    private final ResearchBrowser browser;
    private final ResearchPages pages;
    private record Visit(String research, int spread) {}
    private final ArrayDeque<Visit> history = new ArrayDeque<>();
    private PlayerKnowledge knowledge;
    private Map<String, Integer> discovered = Map.of();
    private int difficulty;
    private int spread;
    private String category = "TUTORIAL";
    private String reading;
    private boolean searchPreview;
    /**
     * Null means the view is not yet computed; an empty Optional means the browser produced no
     * view.
     */
    private java.util.Optional<ResearchBrowser.View> cachedView;

    // Optional transformation applied to the pages shown for the open entry.
    private java.util.function.Function<List<ResearchPage>, List<ResearchPage>> pageLayout =
        java.util.function.Function.identity();
    public void pageLayout(java.util.function.Function<List<ResearchPage>, List<ResearchPage>> layout) {
        // Null restores the identity layout, so pageLayout.apply can be called without a check.
        pageLayout = layout == null ? java.util.function.Function.identity() : layout;
    }

    public static final double[] ZOOM_LEVELS = {0.5, 0.75, 1.0, 1.25, 1.5, 1.75, 2.0};
    public static final int DEFAULT_ZOOM_INDEX = 2;
    private double panX = -85;
    private double panY = -112;
    private int viewportWidth = 224;
    private int viewportHeight = 196;
    private int zoomIndex = DEFAULT_ZOOM_INDEX;

    public void viewport(int width, int height) {
        // Keep the current content center when the viewport size changes.
        panX -= (width - viewportWidth) / 2.0;
        panY -= (height - viewportHeight) / 2.0;
        viewportWidth = width;
        viewportHeight = height;
        browser.viewport(width, height);
        // The browser now has the new size, so the cached view is rebuilt before the pan is
        // clamped against it.
        cachedView = null;
        clampPan();
    }

    public double zoom() {
        return ZOOM_LEVELS[zoomIndex];
    }

    public int zoomPercent() {
        return (int)Math.round(zoom() * 100.0);
    }

    public static double snapZoom(double value) {
        return ZOOM_LEVELS[nearestZoomIndex(value)];
    }

    private static int nearestZoomIndex(double value) {
        // Non-finite or non-positive input falls back to 1.0; otherwise the closest level wins,
        // and an exact tie keeps the lower level, so 1.1 gives 1.0 and 0.625 gives 0.5.
        if (!Double.isFinite(value) || value <= 0) return DEFAULT_ZOOM_INDEX;
        int best = DEFAULT_ZOOM_INDEX;
        double bestDelta = Double.POSITIVE_INFINITY;
        for (int i = 0; i < ZOOM_LEVELS.length; i++) {
            double delta = Math.abs(ZOOM_LEVELS[i] - value);
            if (delta < bestDelta) {
                bestDelta = delta;
                best = i;
            }
        }
        return best;
    }

    /** Keeps the content point under the anchor fixed; anchors outside the viewport use its center. */
    public boolean stepZoom(int direction, double anchorX, double anchorY) {
        if (direction == 0) return false;
        // Only the sign of direction matters, so one call moves at most one level and stops at 0.5
        // or 2.0.
        int next = Math.max(0, Math.min(ZOOM_LEVELS.length - 1, zoomIndex + Integer.signum(direction)));
        if (next == zoomIndex) return false;
        double oldZoom = zoom();
        zoomIndex = next;
        double newZoom = zoom();
        double ax = Double.isFinite(anchorX) && anchorX >= 0 && anchorX < viewportWidth ? anchorX : viewportWidth / 2.0;
        double ay = Double.isFinite(anchorY) && anchorY >= 0 && anchorY < viewportHeight ? anchorY : viewportHeight / 2.0;
        // Shifts the pan by the anchor's offset from center times the change in 1/zoom; with a
        // 224-wide viewport, an anchor at x 212 and zoom going from 1.0 to 1.25 adds 100 * (1 -
        // 0.8) = 20 to panX.
        panX += (ax - viewportWidth / 2.0) * (1.0 / oldZoom - 1.0 / newZoom);
        panY += (ay - viewportHeight / 2.0) * (1.0 / oldZoom - 1.0 / newZoom);
        clampPan();
        return true;
    }

    public boolean resetZoom() {
        if (zoomIndex == DEFAULT_ZOOM_INDEX) return false;
        zoomIndex = DEFAULT_ZOOM_INDEX;
        clampPan();
        return true;
    }

    public ResearchBookNavigation(ResearchBrowser browser, ResearchPages pages) {
        this.browser = Objects.requireNonNull(browser);
        this.pages = Objects.requireNonNull(pages);
    }

    public void refresh(PlayerKnowledge knowledge, Map<String, Integer> discovered, int difficulty) {
        // Difficulty must be -1, 0 or 1; knowledge and the discovered map are copied, so the book
        // works from a snapshot taken here.
        if (difficulty < -1 || difficulty > 1) throw new IllegalArgumentException("Research difficulty");
        this.knowledge = knowledge.copy();
        this.discovered = Map.copyOf(discovered);
        this.difficulty = difficulty;
        cachedView = null;
        List<ResearchCatalog.Category> categories = categories();
        // If the selected category is no longer offered, the first offered one is selected, or the
        // empty key when none are.
        if (categories.stream().noneMatch(c -> c.key().equals(category))) category = categories.isEmpty()
            ? "" : categories.get(0).key();
        // An open entry that became unreadable closes the reader, unless it is a search preview
        // whose research is still searchable.
        if (reading != null && !canRead(reading) && (!searchPreview
            || searchable().stream().noneMatch(n -> n.research().key().equals(reading)))) showBrowser();
        clampPan(); clampSpread();
    }

    public List<ResearchCatalog.Category> categories() {
        return knowledge == null ? List.of() : browser.categories(knowledge);
    }
    public java.util.Optional<ResearchBrowser.View> view() {
        if (knowledge == null) return java.util.Optional.empty();
        if (cachedView == null) cachedView = browser.view(knowledge, category, difficulty);
        return cachedView;
    }

    public String category() { return category; }
    public double panX() { return panX; }
    public double panY() { return panY; }

    public record Location(String category, double x, double y, double zoom) {
        public Location(String category, double x, double y) {
            this(category, x, y, 1.0);
        }
    }
    public Location location() { return new Location(category, panX, panY, zoom()); }

    public boolean restoreLocation(Location location) {
        // A non-finite coordinate, a non-positive zoom or an unknown category rejects the whole
        // location; selectCategory runs last, so earlier failures leave the category alone. The
        // zoom is snapped, so 1.1 is restored as 1.0.
        if (location == null || !Double.isFinite(location.x()) || !Double.isFinite(location.y()) ||
            !Double.isFinite(location.zoom()) || location.zoom() <= 0 || !selectCategory(location.category())) return false;
        panX = location.x();
        panY = location.y();
        zoomIndex = nearestZoomIndex(location.zoom());
        showBrowser();
        clampPan();
        return true;
    }

    public boolean selectCategory(String key) {
        if (categories().stream().noneMatch(c -> c.key().equals(key))) return false;
        category = key; cachedView = null; showBrowser(); clampPan();
        return true;
    }

    public List<ResearchBrowser.Node> searchable() {
        if (knowledge == null) return List.of();
        // Collects nodes from every offered category's view, not just the current one, and hands
        // them with the current category to ResearchPresentation.search.
        return ResearchPresentation.search(category(), categories().stream()
            .flatMap(c -> browser.view(knowledge, c.key(), difficulty).stream())
            .flatMap(v -> v.nodes().stream()).toList());
    }

    /** Drops the cached view, reveals the research's location and focuses it. */
    public boolean focusExternal(String key) { cachedView = null; return browser.canLocate(knowledge, key) &&
        browser.revealLocation(key) && focus(key); }
    public boolean focus(String key) {
        if (!browser.canLocate(knowledge, key)) return false;
        java.util.Optional<ResearchBrowser.Node> target = searchable().stream()
            .filter(candidate -> candidate.research().key().equals(key)).findFirst();
        if (target.isEmpty()) return false;
        var node = target.get();
        if (!selectCategory(node.research().category())) return false;
        // Centers the viewport on the node's position offset by 11 on each axis.
        panX = node.x() + 11 - viewportWidth / 2.0;
        panY = node.y() + 11 - viewportHeight / 2.0;
        clampPan();
        return true;
    }

    public void drag(double dx, double dy) {
        if (!Double.isFinite(dx) || !Double.isFinite(dy)) return;
        double scale = zoom();
        // Screen movement is divided by zoom, so a 30-unit drag at zoom 1.5 moves the pan 20 units
        // the opposite way.
        panX -= dx / scale; panY -= dy / scale;
        clampPan();
    }

    /** Centers the viewport on a content point. */
    public void centerOn(double x, double y) {
        panX = x - viewportWidth / 2.0;
        panY = y - viewportHeight / 2.0;
        clampPan();
    }

    private void clampPan() {
        view().ifPresent(v -> { panX = v.bounds().clampX(panX); panY = v.bounds().clampY(panY); });
    }

    public boolean canLocate(String key) { return browser.canLocate(knowledge, key); }

    /** Opens a readable entry; links push the current page onto the history, other opens clear it. */
    public boolean open(String key, boolean link) {
        if (!canLocate(key)) return false;
        if (!canRead(key) || !pages.entries().containsKey(key)) return false;
        searchPreview = false;
        // A link saves the current entry and spread for backLink; any other open starts a fresh
        // history.
        if (link && reading != null) history.push(new Visit(reading, spread));
        else history.clear();
        reading = key;
        spread = 0;
        return true;
    }

    public java.util.Optional<String> reading() { return java.util.Optional.ofNullable(reading); }

    /**
     * Opens the entry when readable; otherwise searchable research is shown as a locked preview.
     */
    public boolean openSearch(String key) {
        if (!browser.canLocate(knowledge, key)) return false;
        if (open(key, false)) return true;
        if (searchable().stream().noneMatch(n -> n.research().key().equals(key))) return false;
        // The entry is not readable, so it opens as a locked preview, which visiblePages shows as
        // one placeholder page.
        reading = key; spread = 0; history.clear(); searchPreview = true;
        return true;
    }

    public boolean canRead(String key) {
        return complete(key) || knowledge != null && browser.tutorial(key);
    }

    public boolean follow(ResearchRecipeLinks.Target target) {
        if (!canRead(target.research()) || !pages.entries().containsKey(target.research())) return false;
        List<ResearchPage> source = pages.require(target.research());
        if (target.sourcePage() < 0 || target.sourcePage() >= source.size()) return false;
        if (!open(target.research(), true)) return false;
        // Finds where the source page lands after visibility filtering and layout; a page not
        // displayed gives -1 and falls back to spread 0, while displayed page 5 rounds down to
        // spread 4.
        int displayed = visiblePages().indexOf(source.get(target.sourcePage()));
        spread = Math.max(0, displayed) / 2 * 2;
        clampSpread();
        return true;
    }

    public List<ResearchPage> visiblePages() {
        if (reading != null && searchPreview && !canRead(reading)) return pageLayout.apply(List.of(new ResearchPage(
            ResearchPage.Type.TEXT, java.util.Optional.of("thaumcraft.research.locked_preview"),
            java.util.Optional.empty(), java.util.Optional.empty(), java.util.Map.of(),
            java.util.Optional.empty(), new ResearchPage.Empty()).withId("thaumcraft:locked_preview")));
        // Regular pages are filtered by completed research and the discovered map before the
        // layout is applied.
        return reading == null ? List.of() : pageLayout.apply(pages.visible(reading, this::complete, discovered));
    }
    public int spread() { return spread; }
    public void goPage(int page) { spread = Math.max(0, page) / 2 * 2; clampSpread(); }
    public boolean hasHistory() { return !history.isEmpty(); }
    public boolean turn(int direction) {
        if (reading == null || direction == 0) return false;
        int before = spread;
        // Moves two pages per step within 0..lastSpread, adding in long so the sum cannot
        // overflow; the result reports whether the spread actually moved.
        spread = (int)Math.max(0, Math.min(lastSpread(), (long)spread + Integer.signum(direction) * 2L));
        return spread != before;
    }

    public boolean backLink() {
        while (!history.isEmpty()) {
            // Entries that are no longer readable are discarded and the next older one is tried,
            // so the history can run out with no entry restored.
            Visit previous = history.pop();
            if (canRead(previous.research())) {
                reading = previous.research();
                spread = previous.spread();
                clampSpread();
                return true;
            }
        }
        return false;
    }

    public void showBrowser() { reading = null; spread = 0; history.clear(); searchPreview = false; }

    private boolean complete(String key) { return knowledge != null && knowledge.researchMarkers().contains(key); }

    /**
     * The first page of the last spread: 5 pages give 4, 6 pages also give 4 (pages 4 and 5), and
     * no pages give 0.
     */
    private int lastSpread() { return Math.max(0, visiblePages().size() - 1) / 2 * 2; }
    private void clampSpread() { spread = Math.min(spread, lastSpread()); }
}
