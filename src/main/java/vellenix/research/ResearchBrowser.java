/*
 * Turns the research catalog and one player's knowledge into a map that can be drawn and clicked.
 * categories filters the catalog's categories, view picks one of them by key, and project walks
 * its entries: it decides which entries are allowed, visible, placed and unlocked, then collects
 * nodes and links and derives the pan limits. View.hit maps viewport coordinates back onto those
 * nodes. Two mutable fields affect later projections: the key last stored by revealLocation and
 * the size set by viewport. A View keeps its own copy of the size, so calling viewport does not
 * change views already built.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import thaumcraft.api.research.ResearchCategories;
import thaumcraft.api.research.ResearchPresentation;

/** Projects the live research map into browser layout, categories, and links. */
public class ResearchBrowser {

    public enum State { COMPLETE, AVAILABLE, LOCKED }

    public enum Frame {
        NORMAL(0), ROUND(54), HIDDEN(86), PURCHASE(110), HIDDEN_PURCHASE(230);
        private final int u;
        Frame(int u) { this.u = u; }
        public int u() { return u; }
    }

    public enum LinkKind { PARENT, SIBLING }

    public enum LinkState { COMPLETE, TARGET_COMPLETE, INCOMPLETE }

    /**
     * The original component holds the catalog's original definition for the key; the shorter
     * constructors default it to research itself and forcedHidden to false.
     */
    public record Node(ResearchDefinition research, int x, int y, State state,
                       boolean prerequisites, Frame frame, boolean forcedHidden,
                       ResearchDefinition original) {
        public Node(ResearchDefinition research, int x, int y, State state,
                    boolean prerequisites, Frame frame, boolean forcedHidden) {
            this(research, x, y, state, prerequisites, frame, forcedHidden, research);
        }
        public Node(ResearchDefinition research, int x, int y, State state,
                    boolean prerequisites, Frame frame) {
            this(research, x, y, state, prerequisites, frame, false);
        }

        /**
         * In project, prerequisites is stored as unlocked && visible, so a node placed while not
         * visible shows a locked icon unless it is complete.
         */
        public boolean iconLocked() {
            return state != State.COMPLETE && !prerequisites;
        }
    }

    public record Link(String source, String target, int x, int y, int targetX, int targetY,
                       LinkKind kind, LinkState state) { }

    public record Bounds(int minX, int minY, int maxXExclusive, int maxYExclusive) {
        /**
         * An empty or inverted range collapses to its midpoint, for example minX 10 with
         * maxXExclusive 10 gives 9.5. Otherwise the value is clamped into [minX, maxXExclusive -
         * 1], so 150 in [0, 100) becomes 99.
         */
        public double clampX(double value) {
            if (maxXExclusive <= minX) return (minX + maxXExclusive - 1) / 2.0;
            return Math.min(maxXExclusive - 1, Math.max(minX, value));
        }
        public double clampY(double value) {
            if (maxYExclusive <= minY) return (minY + maxYExclusive - 1) / 2.0;
            return Math.min(maxYExclusive - 1, Math.max(minY, value));
        }
    }

    public record View(ResearchCatalog.Category category, Bounds bounds, List<Node> nodes,
                       List<Link> links, int viewportWidth, int viewportHeight) {
        /**
         * The lists are copied into unmodifiable lists, so later changes to the builder's
         * ArrayLists cannot reach a View; List.copyOf rejects null elements.
         */
        public View {
            nodes = List.copyOf(nodes);
            links = List.copyOf(links);
        }
        public View(ResearchCatalog.Category category, Bounds bounds,
                    List<Node> nodes, List<Link> links) {
            this(category, bounds, nodes, links, 224, 196);
        }

        public Optional<Node> hit(double localX, double localY, double panX, double panY) {
            return hit(localX, localY, panX, panY, 1.0);
        }

        /**
         * A zoom that is non-finite, zero or negative returns empty, and so does any point outside
         * the viewport.
         */
        public Optional<Node> hit(double localX, double localY,
                                  double panX, double panY, double zoom) {
            if (!Double.isFinite(zoom) || zoom <= 0.0 || localX < 0 || localY < 0
                    || localX >= viewportWidth || localY >= viewportHeight) return Optional.empty();
            double pxPanX = bounds.clampX(panX);
            double pxPanY = bounds.clampY(panY);
            // The pan is rounded down to whole units only at zoom 1.0; other zooms keep the
            // fractional clamped pan.
            if (zoom == 1.0) {
                pxPanX = Math.floor(pxPanX);
                pxPanY = Math.floor(pxPanY);
            }
            double centreX = pxPanX + viewportWidth / 2.0;
            double centreY = pxPanY + viewportHeight / 2.0;
            // Scales the offset from the viewport centre by 1/zoom. For example, with a 224 by 196
            // viewport, pan 0 and zoom 2, localX 212 gives centreX 112 and worldX 112 + 100 / 2 =
            // 162.
            double worldX = centreX + (localX - viewportWidth / 2.0) / zoom;
            double worldY = centreY + (localY - viewportHeight / 2.0) / zoom;
            Node hit = null;
            // Each node covers an inclusive box of 22 units from its top-left corner. The loop
            // keeps the last match, so where nodes overlap the one later in the list wins.
            for (Node node : nodes) {
                if (worldX >= node.x() && worldX <= node.x() + 22
                        && worldY >= node.y() && worldY <= node.y() + 22) {
                    hit = node;
                }
            }
            return Optional.ofNullable(hit);
        }
    }

    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;
    private final BooleanSupplier creative;
    private final BooleanSupplier showTutorials;
    private final BooleanSupplier showGuides;
    /**
     * Holds the key from the last successful revealLocation call. That entry is placed even when
     * hidden, and it keeps the ELDRITCH category listed.
     */
    private String located = "";
    private int viewportWidth = 224;
    private int viewportHeight = 196;

    public void viewport(int width, int height) {
        // Sizes below 1 become 1, which keeps the halving and centring in project and hit
        // positive.
        this.viewportWidth = Math.max(1, width);
        this.viewportHeight = Math.max(1, height);
    }

    /**
     * Both the entry and its catalog original must pass the enabled predicate. Tutorial status
     * counts if either the original is marked as a tutorial or the entry sits in the TUTORIAL
     * category. Guides are only filtered out inside that tutorial branch.
     */
    private boolean entryAllowed(ResearchDefinition entry) {
        if (!enabled.test(entry)) return false;
        ResearchDefinition original = catalog.original(entry.key());
        if (!enabled.test(original)) return false;
        if (original.tutorial() || entry.category().equals("TUTORIAL")) {
            if (!showTutorials.getAsBoolean()) return false;
            if (original.guide() && !showGuides.getAsBoolean()) return false;
        }
        return true;
    }

    public boolean revealLocation(String key) {
        // An unknown or disallowed key leaves the previous located key in place.
        if (catalog.find(key).filter(this::entryAllowed).isEmpty()) return false;
        this.located = key;
        return true;
    }

    public boolean canLocate(PlayerKnowledge knowledge, String key) {
        // A null knowledge gives false. The ELDRITCH check reads the category of the original
        // definition, not the entry's own category.
        return knowledge != null && catalog.find(key).filter(this::entryAllowed)
                .filter(entry -> !catalog.original(key).category().equals("ELDRITCH")
                        || complete(knowledge, "ELDRITCHMINOR"))
                .isPresent();
    }

    public boolean tutorial(String key) {
        // Missing or disallowed keys give false. Otherwise it reads the entry's own tutorial flag,
        // not the original's.
        return catalog.find(key).filter(this::entryAllowed)
                .map(ResearchDefinition::tutorial).orElse(false);
    }

    private boolean located(ResearchDefinition entry) { return entry.key().equals(located); }

    public ResearchBrowser(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        // These defaults give no creative mode and show both tutorials and guides.
        this(catalog, enabled, () -> false);
    }

    public ResearchBrowser(ResearchCatalog catalog,
                           Predicate<ResearchDefinition> enabled,
                           BooleanSupplier creative) {
        this(catalog, enabled, creative, () -> true, () -> true);
    }

    public ResearchBrowser(ResearchCatalog catalog,
                           Predicate<ResearchDefinition> enabled,
                           BooleanSupplier creative,
                           BooleanSupplier showTutorials,
                           BooleanSupplier showGuides) {
        this.catalog = Objects.requireNonNull(catalog);
        this.enabled = Objects.requireNonNull(enabled);
        this.creative = Objects.requireNonNull(creative);
        this.showTutorials = Objects.requireNonNull(showTutorials);
        this.showGuides = Objects.requireNonNull(showGuides);
    }

    public List<ResearchCatalog.Category> categories(PlayerKnowledge knowledge) {
        // Keeps the catalog order. TUTORIAL is dropped whenever tutorials are off, even in
        // creative mode. ELDRITCH stays if any one of three holds: creative mode, ELDRITCHMINOR
        // complete, or the category holds the located entry.
        return catalog.categories().stream()
                .filter(category -> !category.key().equals("TUTORIAL")
                        || showTutorials.getAsBoolean())
                .filter(category -> creative.getAsBoolean()
                        || !category.key().equals("ELDRITCH")
                        || complete(knowledge, "ELDRITCHMINOR")
                        || category.research().stream().anyMatch(this::located))
                .toList();
    }

    public Optional<View> view(PlayerKnowledge knowledge, String categoryKey, int difficulty) {
        // Only -1, 0 and 1 are accepted; frame reads them as purchase for all entries, for
        // SECONDARY entries only, or for none.
        if (difficulty < -1 || difficulty > 1) throw new IllegalArgumentException(
                "Invalid research difficulty");
        // The search runs only over the filtered categories, so a category hidden from this player
        // gives an empty result rather than a view.
        return categories(knowledge).stream()
                .filter(category -> category.key().equals(categoryKey))
                .findFirst()
                .map(category -> project(knowledge, category, difficulty));
    }

    private View project(PlayerKnowledge knowledge, ResearchCatalog.Category category,
                         int difficulty) {
        ArrayList<Node> nodes = new ArrayList<>();
        ArrayList<Link> links = new ArrayList<>();
        // The extremes start at 0, so grid column and row 0 always fall inside the bounds. They
        // widen for every allowed entry, including entries not placed as nodes.
        int minColumn = 0, maxColumn = 0, minRow = 0, maxRow = 0;
        int spacing = spacing(category.key());
        for (ResearchDefinition entry : category.research()) {
            if (!entryAllowed(entry)) continue;
            ResearchDefinition original = catalog.original(entry.key());
            int column = entry.display().column();
            int row = entry.display().row();
            minColumn = Math.min(minColumn, column);
            maxColumn = Math.max(maxColumn, column);
            minRow = Math.min(minRow, row);
            maxRow = Math.max(maxRow, row);
            boolean done = complete(knowledge, original.key());
            boolean unlocked = prerequisites(knowledge, original);
            // && binds tighter than ||, so an enabled tutorial entry is visible regardless of its
            // flags. Any other entry needs all of these: ELDRITCH access, no VIRTUAL flag, and one
            // of completion, a clue, or no LOST or HIDDEN flag with CONCEALED either absent or
            // revealed.
            boolean visible = original.tutorial() && enabled.test(entry)
                    || (!category.key().equals("ELDRITCH")
                    || complete(knowledge, "ELDRITCHMINOR"))
                    && enabled.test(entry)
                    && !entry.has(ResearchDefinition.Flag.VIRTUAL)
                    && (done || clue(knowledge, entry)
                    || (!entry.has(ResearchDefinition.Flag.LOST)
                    && !entry.has(ResearchDefinition.Flag.HIDDEN)
                    && (!entry.has(ResearchDefinition.Flag.CONCEALED)
                    || revealed(knowledge, entry))));
            // A located entry, or in creative mode any non-virtual entry, is placed even when not
            // visible; forcedHidden records that case.
            if (visible || located(entry)
                    || (creative.getAsBoolean()
                    && !entry.has(ResearchDefinition.Flag.VIRTUAL))) {
                ResearchPresentation.Point point = centre(entry);
                // Moving back by 11 from the centre gives the top-left corner of the 22-unit box
                // that hit tests.
                int x = point.x() - 11;
                int y = point.y() - 11;
                // Completion wins first; after that, a node that is not visible is LOCKED even if
                // its prerequisites are met.
                State state = done ? State.COMPLETE
                        : !visible ? State.LOCKED
                        : unlocked ? State.AVAILABLE : State.LOCKED;
                boolean prerequisites = unlocked && visible;
                nodes.add(new Node(entry, x, y, state, prerequisites,
                        frame(original, difficulty), !visible, original));
            }
            // Links are tried for every allowed entry, placed or not; addLink decides whether each
            // one is drawn.
            for (String parent : entry.parents())
                addLink(knowledge, entry, parent, LinkKind.PARENT, links);
            for (String parent : entry.parentsAny())
                addLink(knowledge, entry, parent, LinkKind.PARENT, links);
            for (String sibling : entry.siblings())
                addLink(knowledge, entry, sibling, LinkKind.SIBLING, links);
        }
        // shiftX and shiftY are zero at the default 224 by 196 viewport; centreX and centreY are
        // 112 and 98 there. For minColumn -2 with spacing 24, the minimum X passed in is -48 - 85
        // - 0 + 112 = -21.
        int shiftX = (viewportWidth - 224) / 2;
        int shiftY = (viewportHeight - 196) / 2;
        int centreX = viewportWidth / 2;
        int centreY = viewportHeight / 2;
        ResearchPresentation.Bounds limits = ResearchPresentation.bounds(category.key(),
                new ResearchPresentation.Bounds(minColumn * spacing - 85 - shiftX + centreX,
                minRow * spacing - 112 - shiftY + centreY,
                maxColumn * spacing - 112 - shiftX + centreX,
                maxRow * spacing - 61 - shiftY + centreY));
        // Subtracting the centre turns the returned limits into the pan space that Bounds.clampX
        // and clampY use in hit.
        return new View(category, new Bounds(limits.minX() - centreX, limits.minY() - centreY,
                limits.maxXExclusive() - centreX, limits.maxYExclusive() - centreY),
                nodes, links, viewportWidth, viewportHeight);
    }

    private static ResearchPresentation.Point centre(ResearchDefinition entry) {
        // Before ResearchPresentation.centre sees it, the grid point is column * spacing + 11; for
        // example, column 3 in a normal category gives 83.
        int step = spacing(entry.category());
        return ResearchPresentation.centre(entry.category(), entry.key(),
                new ResearchPresentation.Point(entry.display().column() * step + 11,
                entry.display().row() * step + 11));
    }

    private static int spacing(String category) {
        // TUTORIAL entries sit on a 12-unit grid and all other categories on a 24-unit grid.
        return category.equals("TUTORIAL") ? 12 : 24;
    }

    private void addLink(PlayerKnowledge knowledge, ResearchDefinition source, String targetKey,
                         LinkKind kind, List<Link> links) {
        // No links come from ELDRITCH entries until ELDRITCHMINOR is complete.
        if (source.category().equals("ELDRITCH") && !complete(knowledge, "ELDRITCHMINOR"))
            return;
        // The target key first goes through the source's parentMirrors map, falling back to the
        // key unchanged.
        ResearchDefinition target = catalog.find(source.reference().parentMirrors()
                        .getOrDefault(targetKey, targetKey)).filter(this::entryAllowed)
                .orElse(null);
        // A sibling that also lists the source as a parent is skipped, because the target's own
        // parent loop already adds a link for that pair. Targets that are missing, disallowed, in
        // another category or virtual get no link.
        if (target == null || !target.category().equals(source.category())
                || target.has(ResearchDefinition.Flag.VIRTUAL)
                || (kind == LinkKind.SIBLING
                && target.parents().contains(source.key()))) return;
        final LinkState state;
        // A completed source always gets a COMPLETE link, whatever its flags. Otherwise an unseen
        // source (LOST, HIDDEN without a clue, or CONCEALED and not revealed) gets no link. After
        // that, a completed target gives TARGET_COMPLETE, and an unseen target suppresses the
        // link.
        if (complete(knowledge, source.key())) {
            state = LinkState.COMPLETE;
        } else if (source.has(ResearchDefinition.Flag.LOST)
                || (source.has(ResearchDefinition.Flag.HIDDEN)
                && !clue(knowledge, source))
                || (source.has(ResearchDefinition.Flag.CONCEALED)
                && !revealed(knowledge, source))) {
            return;
        } else if (complete(knowledge, target.key())) {
            state = LinkState.TARGET_COMPLETE;
        } else if ((target.has(ResearchDefinition.Flag.HIDDEN)
                && !clue(knowledge, target))
                || (target.has(ResearchDefinition.Flag.CONCEALED)
                && !revealed(knowledge, target))) {
            return;
        } else {
            state = LinkState.INCOMPLETE;
        }
        ResearchPresentation.Point from = centre(source);
        ResearchPresentation.Point to = centre(target);
        links.add(new Link(source.key(), target.key(), from.x(), from.y(),
                to.x(), to.y(), kind, state));
    }

    /** Prerequisite links for a single research node, or none if it is disabled. */
    public List<Link> prerequisiteLinks(PlayerKnowledge knowledge,
                                          ResearchDefinition source) {
        ArrayList<Link> links = new ArrayList<>();
        // Only the enabled predicate is applied here, not the tutorial and guide filtering of
        // entryAllowed; the result is an unmodifiable copy.
        if (!enabled.test(source)) return List.of();
        for (String parent : source.parents())
            addLink(knowledge, source, parent, LinkKind.PARENT, links);
        for (String parent : source.parentsAny())
            addLink(knowledge, source, parent, LinkKind.PARENT, links);
        return List.copyOf(links);
    }

    private boolean complete(PlayerKnowledge knowledge, String key) {
        // A key the catalog finds is replaced by its original's key before the marker lookup. A
        // key it does not find is checked as written.
        return knowledge.researchMarkers()
                .contains(catalog.find(key).map(entry -> catalog.original(key).key())
                        .orElse(key));
    }

    private boolean clue(PlayerKnowledge knowledge, ResearchDefinition entry) {
        // A clue counts as present when a marker of the key prefixed with "@" is stored.
        return complete(knowledge, "@" + entry.key());
    }

    private boolean revealed(PlayerKnowledge knowledge, ResearchDefinition entry) {
        return ResearchCategories.revealed(entry.key(),
                key -> complete(knowledge, key), prerequisites(knowledge, entry));
    }

    private boolean prerequisites(PlayerKnowledge knowledge, ResearchDefinition entry) {
        if (complete(knowledge, entry.key())) return true;
        // Tutorial entries are checked by a new ResearchRules instance on every call.
        if (entry.tutorial()) return new ResearchRules(catalog, enabled)
                .prerequisites(knowledge, entry.key());
        // Parents and hidden parents that are missing or disabled are ignored. All the rest must
        // be complete; for example, with parents A and B where B is disabled, completing A is
        // enough. A non-empty parentsAny list also needs at least one complete member, and those
        // keys are not filtered.
        return Stream.concat(entry.parents().stream(), entry.hiddenParents().stream())
                .filter(key -> catalog.find(key).filter(enabled).isPresent())
                .allMatch(key -> complete(knowledge, key))
                && (entry.parentsAny().isEmpty()
                || entry.parentsAny().stream()
                .anyMatch(key -> complete(knowledge, key)));
    }

    private static Frame frame(ResearchDefinition entry, int difficulty) {
        // ROUND takes priority over every other flag and over the difficulty.
        if (entry.has(ResearchDefinition.Flag.ROUND)) return Frame.ROUND;
        boolean purchase = difficulty == -1
                || (difficulty == 0 && entry.has(ResearchDefinition.Flag.SECONDARY));
        return entry.has(ResearchDefinition.Flag.HIDDEN)
                ? (purchase ? Frame.HIDDEN_PURCHASE : Frame.HIDDEN)
                : (purchase ? Frame.PURCHASE : Frame.NORMAL);
    }
}
