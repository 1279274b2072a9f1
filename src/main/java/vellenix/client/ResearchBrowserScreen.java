/*
 * Client screen that shows the research map for one book session, identified by a UUID, and lets
 * the player pan, zoom, page through category tabs, search entries and open a separate reader
 * screen built by a ReaderFactory. Map state lives in a ResearchBookNavigation: this screen
 * refreshes it from ClientKnowledge snapshots and hands the same instance to the reader. The
 * transferring flag tells m_7861_ whether leaving should close the ClientBookSession or keep it
 * open for the reader or the recipe viewer. Clicks are routed in a fixed priority through the
 * settings popup, category overlays from ResearchPresentationClient, the related-research panel,
 * the footer pager, the search dropdown, nodes and tabs, and only then start a drag. Each m_88315_
 * call recomputes the related-research panel bounds and links, which the hover and click tests
 * read until the next draw.
 */
package vellenix.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.ResearchNotesItem;
import vellenix.content.ScribingToolsItem;
import vellenix.content.TCSounds;
import vellenix.network.BookResultPacket;
import vellenix.research.ResearchBookHint;
import vellenix.research.ResearchBookNavigation;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchBrowserLayout;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchRequirements;
import vellenix.research.ResearchRules;

import thaumcraft.api.client.ResearchPresentationClient;
import thaumcraft.api.research.ResearchPresentation;

/**
 * Owns the map view for one session; the reader screen it opens gets this instance back as its
 * return screen.
 */
public class ResearchBrowserScreen extends Screen {

    /**
     * Session id passed to every ClientBookSession call, so results, requests and closing apply to
     * this book opening only.
     */
    private final UUID opening;
    /**
     * Shared with the reader screen created by the factory, so pan, zoom and category survive the
     * switch and come back with it.
     */
    private final ResearchBookNavigation navigation;
    /**
     * Builds the reader screen; it is called only after navigation.open or openSearch has
     * succeeded.
     */
    private final ReaderFactory reader;
    /**
     * Set just before handing control to another screen, so m_7861_ keeps the session open;
     * m_7856_ clears it when this screen is shown again.
     */
    private boolean transferring;
    /**
     * True only while a left press that began inside the viewport is moving the map; most other
     * click paths clear it.
     */
    private boolean dragging;
    private boolean settingsOpen;
    /**
     * Tracks Ctrl or Super from key events so zoom-by-scroll works even when the modifier check in
     * m_96637_ does not see it.
     */
    private boolean ctrlHeld;
    /**
     * Focus state from the previous m_86600_ call, used to notice when the window loses focus.
     */
    private boolean windowWasActive;

    /**
     * Screen position of the book's top-left corner; every hit box and draw call in this class is
     * offset from left and top.
     */
    private int left;
    private int top;
    /**
     * Recomputed in m_7856_ from the screen size and the book-size settings; it supplies widths,
     * the viewport size and tab positions.
     */
    private ResearchBrowserLayout layout = ResearchBrowserLayout.NORMAL;
    /**
     * Zero-based tab page, clamped in visibleCategories against the current category count.
     */
    private int categoryPage;
    /**
     * Category key the tab page was last synced to; a mismatch with navigation.category() makes
     * visibleCategories jump to the page holding that category.
     */
    private String tabSelection = "";
    /**
     * Key of the note request still waiting for a result; m_86600_ clears it whatever result
     * arrives.
     */
    private String requested;

    // research-related hover panel
    private String suggestedTutorial = "";
    /**
     * Key of the node currently being hovered toward a lock; it is compared each frame to detect a
     * continuous hover.
     */
    private String hoverTrackTutorial = "";
    /**
     * Time in milliseconds when the current hover started, or 0 when nothing is being tracked.
     */
    private long hoverTrackStartMs = 0L;
    /**
     * Once locked, the panel stays on its source research while the cursor moves away, until a
     * left click or a settings change unlocks it.
     */
    private boolean suggestionLocked = false;
    /**
     * Hover time needed to lock the panel; for example, a hover that starts at 1000 ms locks at
     * 3000 ms.
     */
    private static final long SUGGESTION_LOCK_MS = 2000L;
    /**
     * Tooltip drawing deferred from drawSuggestions so m_88315_ can run it last, above everything
     * else; reset to null at the start of each draw.
     */
    private Runnable suggestionTooltip;
    @FunctionalInterface
    public interface ReaderFactory {
        Screen create(ResearchBrowserScreen back, ResearchBookNavigation navigation);
    }

    /**
     * Clickable row of the related-research panel, holding the research key and its screen
     * rectangle.
     */
    private record SuggestedLink(String key, int x, int y, int w, int h) {
        boolean hit(double mx, double my) {
            // Half-open bounds, so a point on the right or bottom edge belongs to the next row,
            // not this one.
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Rebuilt by every drawSuggestions call; only rows actually drawn as links are added, never
     * the trailing "…" row.
     */
    private final List<SuggestedLink> suggestionLinks = new ArrayList<>();
    /**
     * Screen bounds of the related-research panel; all four are zero when no panel was drawn.
     */
    private int panelX0, panelY0, panelX1, panelY1;

    private boolean overSuggestionPanel(double x, double y) {
        // The panelX1 > panelX0 test makes the zeroed bounds count as no panel, so the point (0,0)
        // is not treated as inside it.
        return panelX1 > panelX0 && x >= panelX0 && x < panelX1 && y >= panelY0 && y < panelY1;
    }

    /**
     * Null whenever searchEnabled() is false, so every use checks for null first.
     */
    private EditBox search;

    /**
     * At most 8 matches, sorted by translated name and free of duplicate keys; empty when the
     * query is blank.
     */
    private List<ResearchBrowser.Node> candidates = List.of();
    /**
     * Highlighted row for keyboard choice; Enter passes it to chooseSearch.
     */
    private int selected;
    /**
     * True when nothing visible matched but a hidden ELDRITCH entry did; the dropdown then shows
     * the sealed message instead of "no results".
     */
    private boolean sealedSearch;

    /**
     * Width of the search backdrop and dropdown; shortSearchLabel trims labels to fit it.
     */
    private static final int SEARCH_WIDTH = 100;
    /**
     * Height of each dropdown row; it is also the divisor that turns a click's y into a row index.
     */
    private static final int SEARCH_ROW = 18;

    /**
     * Smooth pan between two view centers; category is stored so that switching category mid-pan
     * cancels it.
     */
    private record PanAnimation(
            String category, double fromX, double fromY, double toX, double toY, int duration
    ) {}

    private PanAnimation animation;
    /**
     * Number of steps taken so far; advancePan pre-increments it, so the last step is reached when
     * it equals duration.
     */
    private int animationTick;

    private Component popup;
    /**
     * Wall-clock millisecond deadline for the popup; setting it to 0 hides any popup at once.
     */
    private long popupUntil;

    /**
     * Sentinels that cannot match real values, so the first m_86600_ always calls refresh.
     */
    private long lastRefreshedRevision = -1L;
    private int lastRefreshedDifficulty = Integer.MIN_VALUE;

    /**
     * Null never equals a real query, so the first m_86600_ always runs refreshSearch.
     */
    private String lastSearchQuery = null;
    private long lastSearchRevision = -1L;

    /**
     * Settings popup geometry: five rows of 18 pixels, starting 16 pixels below the book's top.
     */
    private static final int SETTINGS_WIDTH = 196;
    private static final int ROW_HEIGHT = 18;
    private static final int SETTINGS_ROWS = 5;

    public ResearchBrowserScreen(
            UUID opening,
            ResearchBookNavigation navigation,
            ReaderFactory reader
    ) {
        super(Component.m_237115_("item.thaumcraft.thaumonomicon"));
        this.opening = Objects.requireNonNull(opening);
        this.navigation = Objects.requireNonNull(navigation);
        this.reader = Objects.requireNonNull(reader);
    }

    /**
     * Public entry for jumping to a research from outside: refreshes knowledge, centers the map on
     * the key, marks tutorials as read, then opens the reader. It stops early if the key cannot be
     * focused or opened.
     */
    public void locateRecipe(String key) {
        this.refresh();
        if (!this.navigation.focusExternal(key)) return;
        this.readTutorial(key);
        if (!this.navigation.open(key, false)) return;
        // Set before switching screens so m_7861_ does not close the session the reader still
        // needs.
        this.transferring = true;
        this.f_96541_.m_91152_(this.reader.create(this, this.navigation));
    }

    public UUID opening() {
        return this.opening;
    }

    @Override
    protected void m_7856_() {
        // Maximum size applies only when both the server option and the client preference are on,
        // matching what drawSettings shows.
        this.layout = ResearchBrowserLayout.of(
                this.f_96543_,
                this.f_96544_,
                TCConfig.SERVER.revival.bookSize.get() && TCConfig.CLIENT.maximumResearchBrowser.get()
        );
        // Centers the book; for example, a 480-wide screen and a 256-wide layout give left = 112.
        this.left = (this.f_96543_ - this.layout.width()) / 2;
        this.top = (this.f_96544_ - this.layout.height()) / 2;
        // Clears transient input state, because this screen can be shown again after the reader
        // returns.
        this.transferring = false;
        this.dragging = false;
        this.ctrlHeld = false;
        this.animation = null;
        // Seeds the focus tracker so m_86600_ does not see a false focus loss on its first call.
        this.windowWasActive = this.f_96541_ != null && this.f_96541_.m_91302_();
        this.navigation.viewport(this.layout.viewportWidth(), this.layout.viewportHeight());
        // Forces visibleCategories to resync the tab page to the current category after a resize
        // or return.
        this.tabSelection = "";
        this.refresh();
        if (this.searchEnabled()) {
            // Keeps the typed query when the edit box is rebuilt on a re-layout.
            var previous = this.search == null ? "" : this.search.m_94155_();
            this.search = new EditBox(this.f_96547_, this.left + 20, this.top + 5, 92, 10,
                    Component.m_237115_("thaumcraft.research.search"));
            this.search.m_94182_(false);
            this.search.m_94202_(0xffffffff);
            this.search.m_257771_(Component.m_237115_("thaumcraft.research.search"));
            this.search.m_94199_(80);
            // Typing resets the highlight to the first row and reruns the search at once, not
            // waiting for m_86600_.
            this.search.m_94151_(value -> { this.selected = 0; this.refreshSearch(); });
            // Setting the previous text may fire the responder just installed, which refreshes the
            // candidates.
            this.search.m_94144_(previous);
            this.m_142416_(this.search);
        } else {
            this.search = null;
        }
    }

    protected boolean searchEnabled() {
        // Combines the server's bookSearch option with ResearchPresentation's rule; when false,
        // m_7856_ builds no search box.
        return ResearchPresentation.searchEnabled(TCConfig.SERVER.revival.bookSearch.get());
    }

    private boolean serverHasTutorials() {
        // The tutorial options in settings are enabled only when the bundled catalog has a
        // TUTORIAL category.
        return ResearchCatalogs.bundled().categories().stream()
                .anyMatch(category -> category.key().equals("TUTORIAL"));
    }

    private boolean overSettingsButton(double x, double y) {
        // The button spans 46 by 14 pixels, ending 20 pixels inside the book's right edge;
        // m_88315_ draws it at the same place.
        return x >= this.left + this.layout.width() - 66 && x < this.left + this.layout.width() - 20
                && y >= this.top + 2 && y < this.top + 16;
    }

    private int settingsLeft() {
        // Right-aligned with the settings button, but kept at least 4 pixels from the screen's
        // left edge on narrow screens.
        return Math.max(4, this.left + this.layout.width() - 20 - SETTINGS_WIDTH);
    }

    /**
     * Maps a point to a settings row index, or -1 when the point is outside the popup column or
     * above or below the five rows.
     */
    private int settingsRow(double x, double y) {
        if (x < this.settingsLeft() || x >= this.settingsLeft() + SETTINGS_WIDTH
                || y < this.top + 16) return -1;
        // For example, y = top + 52 gives (52 - 16) / 18 = 2, the tutorials row.
        int row = (int) (y - this.top - 16) / ROW_HEIGHT;
        return row < SETTINGS_ROWS ? row : -1;
    }

    /**
     * Draws the five settings rows, each labeled with its current value; disabled rows are grayed
     * and never show hover.
     */
    private void drawSettings(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hasTutorials = this.serverHasTutorials();
        boolean tutorialsShown = TCConfig.CLIENT.showTutorials.get();
        MutableComponent bookSize = Component.m_237115_(
                TCConfig.CLIENT.maximumResearchBrowser.get() && TCConfig.SERVER.revival.bookSize.get()
                        ? "thaumcraft.research.size.maximum" : "thaumcraft.research.size.normal"
        );
        TCConfig.LegacyTextMode mode = TCConfig.CLIENT.legacyTextMode.get();
        MutableComponent changes = Component.m_237115_(
                "thaumcraft.book.changes." + mode.name().toLowerCase(Locale.ROOT)
        );
        MutableComponent tutorials = Component.m_237115_(
                tutorialsShown ? "thaumcraft.book.visibility.show" : "thaumcraft.book.visibility.hide"
        );
        MutableComponent guides = Component.m_237115_(
                TCConfig.CLIENT.showGuideTutorials.get()
                        ? "thaumcraft.book.visibility.show" : "thaumcraft.book.visibility.hide"
        );
        MutableComponent emphasis = Component.m_237115_(
                "thaumcraft.book.emphasis." + TCConfig.CLIENT.bookEmphasisMode.get()
                        .name().toLowerCase(Locale.ROOT)
        );
        List<MutableComponent> lines = List.of(
                Component.m_237110_("thaumcraft.book.size", bookSize),
                Component.m_237110_("thaumcraft.book.changes", changes),
                Component.m_237110_("thaumcraft.book.tutorials", tutorials),
                Component.m_237110_("thaumcraft.book.guide_tutorials", guides),
                Component.m_237110_("thaumcraft.book.emphasis", emphasis)
        );
        // Parallel to lines: size needs server permission, the two tutorial rows need tutorials in
        // the catalog, and the guide row also needs tutorials shown. These rules match the click
        // guards in m_6375_.
        boolean[] enabled = {
                TCConfig.SERVER.revival.bookSize.get(), true, hasTutorials, hasTutorials && tutorialsShown, true
        };
        graphics.m_280168_().m_85836_();
        // Pushes the popup forward in depth so it draws above the map and the footer.
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 500.0F);
        for (int row = 0; row < lines.size(); row++) {
            int y = this.top + 16 + row * ROW_HEIGHT;
            boolean hover = enabled[row] && this.settingsRow(mouseX, mouseY) == row;
            ResearchWidgets.smallButton(graphics, this.settingsLeft(), y, SETTINGS_WIDTH, ROW_HEIGHT, hover);
            graphics.m_280614_(this.f_96547_, lines.get(row),
                    this.settingsLeft() + 6, y + 5, enabled[row] ? 0xfff3e4bb : 0xff888888, false);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Fits a label into the dropdown width minus 8 pixels of padding, replacing the cut-off tail
     * with an ellipsis whose width is reserved out of the budget.
     */
    private String shortSearchLabel(Component label) {
        String text = label.getString();
        int budget = SEARCH_WIDTH - 8;
        if (this.f_96547_.m_92895_(text) <= budget) return text;
        return this.f_96547_.m_92834_(text, budget - this.f_96547_.m_92895_("…")) + "…";
    }

    /**
     * The dropdown exists only while the box is focused and non-blank. Its height counts at least
     * one row, so the "no results" row also blocks clicks beneath it.
     */
    private boolean overSearchResults(double x, double y) {
        return this.search != null && this.search.m_93696_()
                && !this.search.m_94155_().isBlank()
                && x >= this.search.m_252754_() - 4
                && x < this.search.m_252754_() - 4 + SEARCH_WIDTH
                && y >= this.search.m_252907_() + 12
                && y < this.search.m_252907_() + 12 + Math.max(1, this.candidates.size()) * SEARCH_ROW;
    }

    /**
     * Rebuilds the candidate list from navigation.searchable() for the current query and decides
     * whether to show the sealed message.
     */
    private void refreshSearch() {
        if (this.search == null || this.search.m_94155_().isBlank()) {
            this.candidates = List.of();
            this.sealedSearch = false;
            return;
        }
        // Matching is done against the lowercase, stripped query; the translated name and the raw
        // key both count as matches.
        var query = this.search.m_94155_().strip().toLowerCase(Locale.ROOT);
        var seen = new HashSet<String>();
        this.candidates = this.navigation.searchable().stream()
                .filter(node -> ClientTextSearch.contains(Component.m_237115_("tc.research_name." + node.original().key()).getString(), query)
                        || ClientTextSearch.contains(node.original().key(), query))
                .filter(node -> seen.add(node.original().key()))
                .sorted(Comparator.comparing(node -> Component.m_237115_("tc.research_name." + node.original().key()).getString()))
                .limit(8).toList();
        // ELDRITCH research stays sealed until the ELDRITCHMINOR marker is in the display
        // snapshot; with no snapshot it counts as sealed.
        var eldritchVisible = ClientKnowledge.displaySnapshot()
                .map(k -> k.researchMarkers().contains("ELDRITCHMINOR")).orElse(false);
        // Sealed only when there is no visible match and the query matches a bundled ELDRITCH
        // entry by key or translated name.
        this.sealedSearch = this.candidates.isEmpty() && !eldritchVisible
                && ResearchCatalogs.bundled().all().stream().anyMatch(entry -> entry.category().equals("ELDRITCH")
                        && (ClientTextSearch.contains(entry.key(), query)
                        || ClientTextSearch.contains(Component.m_237115_("tc.research_name." + entry.key()).getString(), query)));
        // Clamps the highlight after the list shrinks; for example, selected 5 with 3 candidates
        // becomes 2, and an empty list gives 0.
        this.selected = Math.min(this.selected, Math.max(0, this.candidates.size() - 1));
        // Feedback fires on every refresh while the result stays sealed, including reruns caused
        // by knowledge revisions.
        if (this.sealedSearch) ClientResearchFeedback.sealedResearch();
    }

    /**
     * Acts on a dropdown row: it centers the map on the entry and then opens it in the reader, or
     * shows a "located" popup when it cannot be opened.
     */
    private void chooseSearch(int index) {
        if (index < 0 || index >= this.candidates.size()) return;
        var node = this.candidates.get(index);
        var entry = node.original();
        var eldritchVisible = ClientKnowledge.displaySnapshot()
                .map(k -> k.researchMarkers().contains("ELDRITCHMINOR")).orElse(false);
        // The eldritch gate is checked again here because a candidate may have been listed before
        // the marker check changed.
        if (entry.category().equals("ELDRITCH") && !eldritchVisible) {
            ClientResearchFeedback.sealedResearch();
            return;
        }
        if (!this.navigation.focusExternal(entry.key())) return;
        // Clearing the text fires the responder, which empties the candidate list and resets
        // selected to 0.
        this.search.m_93692_(false);
        this.search.m_94144_("");
        // Mirror nodes only move the map to their original and are never opened.
        if (node.research().mirror()) return;
        this.readTutorial(entry.key());
        if (this.navigation.openSearch(entry.key())) {
            this.transferring = true;
            this.f_96541_.m_91152_(Objects.requireNonNull(this.reader.create(this, this.navigation)));
        } else {
            this.popup = Component.m_237110_(
                    "thaumcraft.research.located",
                    Component.m_237115_("tc.research_name." + entry.key())
            );
            // The "located" popup lasts 2.5 seconds, shorter than the 3 seconds for a created
            // note.
            this.popupUntil = System.currentTimeMillis() + 2_500L;
        }
    }

    /**
     * Picks the boolean handed to the node tooltip. Under DISTANCE it is true when the nearest
     * AVAILABLE node is farther than the configured distance, with raw coordinate distance divided
     * by 24. With no AVAILABLE nodes the distance is infinite, so it is true.
     */
    private boolean obfuscate(ResearchBrowser.Node node, ResearchBrowser.View view) {
        return switch (TCConfig.CLIENT.obfuscation()) {
            case NEVER -> false;
            case ALWAYS, DEFAULT -> true;
            case DISTANCE -> view.nodes().stream()
                    .filter(other -> other.state() == ResearchBrowser.State.AVAILABLE)
                    .mapToDouble(other -> Math.hypot(node.x() - other.x(), node.y() - other.y()) / 24.0)
                    .min().orElse(Double.POSITIVE_INFINITY)
                    > TCConfig.CLIENT.researchObfuscationDistance.get();
        };
    }

    /**
     * Pushes the latest knowledge snapshot, known aspect amounts keyed by tag, and the server
     * difficulty into the navigation. It records the revision and difficulty so m_86600_ can skip
     * refreshes that change nothing. It does nothing when no snapshot exists.
     */
    void refresh() {
        ClientKnowledge.displaySnapshot().ifPresent(knowledge -> {
            var difficulty = TCConfig.SERVER.researchDifficulty.get();
            // A LinkedHashMap keeps the aspects in the snapshot's order when converting aspect
            // objects to their tags.
            var aspects = new LinkedHashMap<String, Integer>();
            knowledge.knownAspects().forEach((aspect, amount) -> aspects.put(aspect.tag(), amount));
            this.navigation.refresh(knowledge, aspects, difficulty);
            this.lastRefreshedRevision = ClientKnowledge.revision();
            this.lastRefreshedDifficulty = difficulty;
        });
    }

    /**
     * Gives overlays the viewport rectangle, the current view center in map coordinates, the view,
     * and panTo as their way to move the map.
     */
    private ResearchPresentationClient.OverlayContext overlayContext(
            ResearchBrowser.View view
    ) {
        var width = this.layout.viewportWidth();
        var height = this.layout.viewportHeight();
        return new ResearchPresentationClient.OverlayContext(
                this.left + 16, this.top + 17, width, height,
                this.navigation.panX() + width / 2.0,
                this.navigation.panY() + height / 2.0,
                view, this::panTo
        );
    }

    /**
     * Centers the map on a point, jumping at once when ticks is 0 or less; otherwise it starts an
     * eased pan from the current center. Any drag in progress is cancelled.
     */
    private void panTo(double x, double y, int ticks) {
        this.dragging = false;
        this.animation = null;
        if (ticks <= 0) {
            this.navigation.centerOn(x, y);
            return;
        }
        this.animation = new PanAnimation(
                this.navigation.category(),
                this.navigation.panX() + this.layout.viewportWidth() / 2.0,
                this.navigation.panY() + this.layout.viewportHeight() / 2.0,
                x, y, ticks
        );
        this.animationTick = 0;
    }

    /**
     * Moves one step along the current pan; it is called once per m_86600_.
     */
    private void advancePan() {
        if (this.animation == null) return;
        var current = this.animation;
        // Drops the pan if the category changed, since its coordinates belong to the old map.
        if (!current.category().equals(this.navigation.category())) {
            this.animation = null;
            return;
        }
        double fraction = (double) ++this.animationTick / current.duration();
        // Smoothstep easing; with duration 10, tick 2 gives fraction 0.2 and eased 0.104, and tick
        // 5 gives 0.5 and 0.5.
        double eased = fraction * fraction * (3 - 2 * fraction);
        this.navigation.centerOn(
                current.fromX() + (current.toX() - current.fromX()) * eased,
                current.fromY() + (current.toY() - current.fromY()) * eased
        );
        // The final step lands exactly on the target, because eased is 1 when fraction is 1.
        if (this.animationTick >= current.duration()) this.animation = null;
    }

    @Override
    public void m_86600_() {
        // Per-call upkeep: advance the pan, consume book results, watch window focus, close when
        // the session ends, and refresh knowledge and search only when their inputs changed.
        this.advancePan();
        ClientBookSession.takeResult(this.opening).ifPresent(result -> {
            // A popup is shown only for NOTE_CREATED results answering a request this screen made;
            // any other result simply clears the pending request.
            if (result.status() == BookResultPacket.Status.NOTE_CREATED && this.requested != null) {
                this.popup = Component.m_237110_(
                        "tc.research.popup", Component.m_237115_("tc.research_name." + this.requested));
                this.popupUntil = System.currentTimeMillis() + 3_000L;
            }
            this.requested = null;
        });
        if (this.f_96541_ != null) {
            var active = this.f_96541_.m_91302_();
            // Clears the Ctrl state when focus is lost, since the release could happen while
            // another window has focus and zoom-by-scroll would stay on.
            if (this.windowWasActive && !active) this.ctrlHeld = false;
            this.windowWasActive = active;
        }
        // When the server side ended the session, the screen closes itself; m_7379_ also tells
        // ClientBookSession to close.
        if (!ClientBookSession.active(this.opening)) {
            this.m_7379_();
            return;
        }
        var revision = ClientKnowledge.revision();
        var difficulty = TCConfig.SERVER.researchDifficulty.get();
        if (revision != this.lastRefreshedRevision || difficulty != this.lastRefreshedDifficulty) {
            this.refresh();
        }
        var query = this.search == null ? "" : this.search.m_94155_();
        // Reruns the search when the text changed without the responder firing, or when knowledge
        // changed and visibility may differ.
        if (!query.equals(this.lastSearchQuery) || revision != this.lastSearchRevision) {
            this.lastSearchQuery = query;
            this.lastSearchRevision = revision;
            this.refreshSearch();
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Viewport is the book rectangle inset 16 pixels left and right and 17 top and bottom; the
     * same offsets are used in hitNode and overlayContext.
     */
    private boolean inViewport(double x, double y) {
        var right = this.left + this.layout.width() - 16;
        var bottom = this.top + this.layout.height() - 17;
        return x >= this.left + 16 && x < right && y >= this.top + 17 && y < bottom;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Finds the node under the cursor, but returns empty when an overlay for this category claims
     * the point first, so overlays shadow nodes beneath them.
     */
    private Optional<ResearchBrowser.Node> hitNode(
            ResearchBrowser.View view,
            double mx,
            double my
    ) {
        if (this.inViewport(mx, my)) {
            var overlays = ResearchPresentationClient.overlays(view.category().key());
            if (!overlays.isEmpty()) {
                var context = this.overlayContext(view);
                if (overlays.stream().anyMatch(overlay -> overlay.hit(context, mx, my))) return Optional.empty();
            }
        }
        // Converts to viewport-local coordinates and lets the view apply pan and zoom to find a
        // node.
        return view.hit(
                mx - this.left - 16,
                my - this.top - 17,
                this.navigation.panX(),
                this.navigation.panY(),
                this.navigation.zoom()
        );
    }

    /**
     * Ceiling division with at least one page; for example, 9 categories at 4 per page give (9 +
     * 3) / 4 = 3, and 0 categories give 1.
     */
    private int categoryPageCount() {
        return Math.max(1, (this.displayCategories().size() + this.layout.tabsPerPage() - 1)
                / this.layout.tabsPerPage());
    }

    /**
     * Footer layout computed once per draw or click, so drawing and hit testing use the same
     * rectangles.
     */
    private record FooterMetrics(
            int y, int height, int prevX, int prevW, int labelX, int labelW, int nextX, int nextW,
            int zoomX, int zoomW, boolean showZoom, String pageText, String zoomText
    ) {}

    /**
     * Centers the pager group and right-aligns the zoom label. For example, a 256-wide book and a
     * 24-pixel label give a pager width of 16+2+24+2+16 = 60, prevX = left+98, labelX = left+116
     * and nextX = left+142.
     */
    private FooterMetrics footerMetrics(int totalPages) {
        var pageText = (this.categoryPage + 1) + "/" + totalPages;
        var zoomText = this.navigation.zoomPercent() + "%";
        int height = 14;
        int y = this.top + this.layout.height() - 15;
        int buttonW = 16;
        int gap = 2;
        int labelW = Math.max(24, this.f_96547_.m_92895_(pageText) + 8);
        int pagerW = buttonW + gap + labelW + gap + buttonW;
        int prevX = this.left + (this.layout.width() - pagerW) / 2;
        int labelX = prevX + buttonW + gap;
        int nextX = labelX + labelW + gap;
        int zoomW = Math.max(34, this.f_96547_.m_92895_(zoomText) + 8);
        int zoomX = this.left + this.layout.width() - 20 - zoomW;
        // The zoom label is hidden when it would come within 4 pixels of the next button; in the
        // 256-wide example zoomX = left+202 is at least left+162, so it shows.
        boolean showZoom = zoomX >= nextX + buttonW + 4;
        return new FooterMetrics(y, height, prevX, buttonW, labelX, labelW, nextX, buttonW,
                zoomX, zoomW, showZoom, pageText, zoomText);
    }

    /**
     * Draws the pager and the zoom label; hover highlight is off while settings are open or the
     * cursor is over the dropdown, matching where clicks go.
     */
    private void drawFooter(GuiGraphics graphics, int mouseX, int mouseY, int totalPages, FooterMetrics m) {
        boolean canPrev = this.categoryPage > 0;
        boolean canNext = this.categoryPage < totalPages - 1;
        boolean mousePass = !this.settingsOpen && !this.overSearchResults(mouseX, mouseY);
        boolean hoverPrev = mousePass && canPrev && inside(mouseX, mouseY, m.prevX, m.y, m.prevW, m.height);
        boolean hoverNext = mousePass && canNext && inside(mouseX, mouseY, m.nextX, m.y, m.nextW, m.height);
        ResearchWidgets.smallButton(graphics, m.prevX, m.y, m.prevW, m.height, hoverPrev);
        graphics.m_280137_(this.f_96547_, "<",
                m.prevX + m.prevW / 2, m.y + 3, canPrev ? 0xfff3e4bb : 0xff7a7060);
        graphics.m_280509_(m.labelX, m.y, m.labelX + m.labelW, m.y + m.height, 0xb0000000);
        graphics.m_280137_(this.f_96547_, m.pageText,
                m.labelX + m.labelW / 2, m.y + 3, 0xffeeeeee);
        ResearchWidgets.smallButton(graphics, m.nextX, m.y, m.nextW, m.height, hoverNext);
        graphics.m_280137_(this.f_96547_, ">",
                m.nextX + m.nextW / 2, m.y + 3, canNext ? 0xfff3e4bb : 0xff7a7060);
        if (m.showZoom) {
            graphics.m_280509_(m.zoomX, m.y, m.zoomX + m.zoomW, m.y + m.height, 0xc0000000);
            graphics.m_280637_(m.zoomX, m.y, m.zoomW, m.height, 0xff6b5230);
            graphics.m_280137_(this.f_96547_, m.zoomText, m.zoomX + m.zoomW / 2, m.y + 3,
                    this.navigation.zoomPercent() == 100 ? 0xffeeeeee : 0xfff3d479);
        }
    }

    /**
     * Plays the page sound only when a local player exists.
     */
    private void playPageSound() {
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            // thaumonomicon page sound
            this.f_96541_.f_91074_.m_5496_(TCSounds.PAGE.get(), 1.0F, 1.0F);
        }
    }

    @Override
    public void m_88315_(
            GuiGraphics graphics,
            int mouseX,
            int mouseY,
            float partialTicks
    ) {
        // Draw order matters: background and map, then the related panel, then overlays, node
        // tooltip, popup, search box, buttons, footer, and settings or dropdown; the deferred
        // tooltips come last.
        this.m_280273_(graphics);
        // Cleared here so a tooltip queued by the previous draw is never shown once the cursor
        // leaves the link.
        this.suggestionTooltip = null;
        // Called before categoryPageCount and footerMetrics because it clamps categoryPage, which
        // both of them read.
        var categories = this.visibleCategories();
        var totalPages = this.categoryPageCount();
        var footer = this.footerMetrics(totalPages);

        this.navigation.view().ifPresent(view -> {
            ResearchBrowserArtwork.draw(
                    graphics,
                    view,
                    categories,
                    this.left,
                    this.top,
                    this.navigation.panX(),
                    this.navigation.panY(),
                    (this.f_96541_.f_91074_ == null ? 0 : this.f_96541_.f_91074_.f_19797_) + partialTicks,
                    System.currentTimeMillis(),
                    Set.of(),
                    (g, original, x, y, locked) -> ResearchDisplayItems.bundled()
                            .resolve(original, System.currentTimeMillis())
                            .ifPresent(stack -> ResearchMirrorItems.draw(g, stack, x, y)),
                    this.layout,
                    this.navigation.zoom()
            );
            // Drawn before overlays and tooltips so those appear above the panel; it also updates
            // panel bounds that the tests below use.
            this.drawSuggestions(graphics, view, categories, mouseX, mouseY);
            var overlays = ResearchPresentationClient.overlays(view.category().key());
            if (!overlays.isEmpty()) {
                var context = this.overlayContext(view);
                // Overlays are drawn last-to-first, so index 0 ends up on top.
                for (int index = overlays.size() - 1; index >= 0; index--) {
                    overlays.get(index).draw(graphics, context, mouseX, mouseY);
                }
            }
            this.hitNode(view, mouseX, mouseY).ifPresent(node -> {
                // The node tooltip is suppressed wherever another layer owns the cursor: the
                // settings popup, the dropdown or the related panel.
                if (!this.settingsOpen && !this.overSearchResults(mouseX, mouseY)
                        && !this.overSuggestionPanel(mouseX, mouseY))
                    this.hint(node).ifPresent(hint -> ResearchNodeTooltip.drawAvoidPanel(
                            graphics, this.f_96547_, node, hint, mouseX, mouseY, this.f_96543_, this.f_96544_,
                            System.currentTimeMillis(), this.obfuscate(node, view),
                            this.panelX0, this.panelX1, false));
            });
        });

        // The popup is wrapped to 150 pixels and vertically centered a little below the book's
        // middle, on a 156-pixel backdrop.
        if (this.popup != null && System.currentTimeMillis() < this.popupUntil) {
            var lines = this.f_96547_.m_92923_(this.popup, 150);
            var y = this.top + this.layout.height() / 2 + 13;
            graphics.m_280509_(this.left + this.layout.width() / 2 - 78,
                    y - lines.size() * this.f_96547_.f_92710_ / 2 - 3,
                    this.left + this.layout.width() / 2 + 78,
                    y + lines.size() * this.f_96547_.f_92710_ / 2 + 3, 0xc0000000);
            for (int i = 0; i < lines.size(); i++)
                graphics.m_280649_(this.f_96547_, lines.get(i),
                        this.left + this.layout.width() / 2 - 75,
                        y - lines.size() * this.f_96547_.f_92710_ / 2 + i * this.f_96547_.f_92710_,
                        0xff9090ff, false);
        }
        // The backdrop is drawn before the super call, so the edit box rendered by it sits on top.
        if (this.search != null) {
            graphics.m_280509_(this.search.m_252754_() - 4, this.search.m_252907_() - 3,
                    this.search.m_252754_() - 4 + SEARCH_WIDTH, this.search.m_252907_() + 11, 0xc0000000);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
        ResearchWidgets.smallButton(graphics, this.left + this.layout.width() - 66, this.top + 2, 46, 14,
                this.overSettingsButton(mouseX, mouseY));
        graphics.m_280653_(this.f_96547_, Component.m_237115_("thaumcraft.book.settings"),
                this.left + this.layout.width() - 43, this.top + 5, 0xfff3e4bb);
        this.drawFooter(graphics, mouseX, mouseY, totalPages, footer);
        // With settings open, the dropdown and every tooltip below are skipped so they do not draw
        // over the popup.
        if (this.settingsOpen) {
            this.drawSettings(graphics, mouseX, mouseY);
            return;
        }
        if (this.search != null && this.search.m_93696_() && !this.search.m_94155_().isBlank()) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(0, 0, 500);
            int x = this.search.m_252754_() - 4, y = this.search.m_252907_() + 12;
            // An empty list still gets one row, showing either the sealed or the no-results
            // message.
            if (this.candidates.isEmpty()) {
                graphics.m_280509_(x, y, x + SEARCH_WIDTH, y + SEARCH_ROW, 0xc0000000);
                graphics.m_280056_(this.f_96547_, this.shortSearchLabel(
                        Component.m_237115_(this.sealedSearch ? "thaumcraft.research.eldritch_sealed" : "thaumcraft.research.no_results")),
                        x + 4, y + 5, 0xffaaaaaa, false);
            }
            for (int row = 0; row < this.candidates.size(); row++) {
                boolean hover = mouseX >= x && mouseX < x + SEARCH_WIDTH
                        && mouseY >= y + row * SEARCH_ROW && mouseY < y + (row + 1) * SEARCH_ROW;
                graphics.m_280509_(x, y + row * SEARCH_ROW, x + SEARCH_WIDTH, y + (row + 1) * SEARCH_ROW,
                        hover || row == this.selected ? 0xd0403048 : 0xc0000000);
                graphics.m_280056_(this.f_96547_, this.shortSearchLabel(Component.m_237115_("tc.research_name."
                        + this.candidates.get(row).original().key())), x + 4, y + row * SEARCH_ROW + 5, -1, false);
            }
            graphics.m_280168_().m_85849_();
        }
        // Footer tooltips follow the same enable rules as the buttons; the zoom hint appears only
        // when the zoom label is shown.
        if (!this.overSearchResults(mouseX, mouseY)) {
            if (this.categoryPage > 0 && inside(mouseX, mouseY, footer.prevX, footer.y, footer.prevW, footer.height))
                graphics.m_280557_(this.f_96547_, Component.m_237115_("thaumcraft.book.prev_page"), mouseX, mouseY);
            else if (this.categoryPage < totalPages - 1
                    && inside(mouseX, mouseY, footer.nextX, footer.y, footer.nextW, footer.height))
                graphics.m_280557_(this.f_96547_, Component.m_237115_("thaumcraft.book.next_page"), mouseX, mouseY);
            else if (footer.showZoom && inside(mouseX, mouseY, footer.zoomX, footer.y, footer.zoomW, footer.height))
                graphics.m_280557_(this.f_96547_, Component.m_237115_("thaumcraft.book.zoom_hint"), mouseX, mouseY);
        }
        for (int i = 0; i < categories.size(); i++) {
            int x = this.left + this.layout.tabX(i);
            int y = this.top + this.layout.tabY(i);
            // Tabs are 24-pixel squares at layout-provided offsets; only the current page's tabs
            // are tested.
            if (mouseX >= x && mouseX < x + 24 && mouseY >= y && mouseY < y + 24) {
                var category = categories.get(i);
                var info = new ArrayList<Component>();
                // A player with the f_35937_ ability flag who lacks ELDRITCHMINOR sees an extra
                // hint after the ELDRITCH name; middle-clicking that tab in m_6375_ acts on it.
                info.add(Component.m_237115_("tc.research_category." + category.key())
                        .m_7220_(categories.get(i).key().equals("ELDRITCH") && this.f_96541_.f_91074_.m_150110_().f_35937_
                                && ClientKnowledge.displaySnapshot().map(k ->
                                !k.researchMarkers().contains("ELDRITCHMINOR")).orElse(false)
                                ? Component.m_237115_("thaumcraft.research.creative_unlock")
                                : Component.m_237119_()));
                BookRecipeViewer.modName(category.modId()).ifPresent(info::add);
                graphics.m_280666_(this.f_96547_, info.stream()
                        .flatMap(nameLine -> ResearchNodeTooltip.textLines(nameLine).stream())
                        .toList(), mouseX, mouseY);
            }
        }
        // The related-link tooltip queued by drawSuggestions is drawn last, unless settings or the
        // dropdown cover the cursor.
        if (this.suggestionTooltip != null && !this.settingsOpen && !this.overSearchResults(mouseX, mouseY)) {
            this.suggestionTooltip.run();
        }
    }

    /**
     * Categories from navigation, plus the bundled ELDRITCH category appended for players with the
     * f_35937_ flag when navigation does not already list it.
     */
    private List<ResearchCatalog.Category> displayCategories() {
        var categories = new ArrayList<>(this.navigation.categories());
        if (this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_150110_().f_35937_
                && categories.stream().noneMatch(category -> category.key().equals("ELDRITCH")))
            ResearchCatalogs.bundled().categories().stream()
                    .filter(category -> category.key().equals("ELDRITCH"))
                    .findFirst().ifPresent(categories::add);
        return categories;
    }

    /**
     * Suggested keys that exist in the bundled catalog and are enabled; tutorials pass only when
     * shown, and guide tutorials also need the guide setting. Duplicates are removed, keeping the
     * first.
     */
    private static List<String> relatedResearch(ResearchDefinition research) {
        return research.suggestedResearch().stream()
                .filter(key -> ResearchCatalogs.bundled().find(key)
                        .filter(ResearchCatalogs::enabled)
                        .filter(entry -> !entry.tutorial()
                                || (TCConfig.CLIENT.showTutorials.get()
                                && (!entry.guide() || TCConfig.CLIENT.showGuideTutorials.get()))).isPresent())
                .distinct().toList();
    }

    private Component researchName(String key) {
        return Component.m_237115_("tc.research_name." + key);
    }

    /**
     * Same ellipsis trimming as shortSearchLabel with an explicit width; the budget is floored at
     * 0 so a very narrow width still yields just "…".
     */
    private String fitText(String text, int width) {
        return this.f_96547_.m_92895_(text) <= width ? text
                : this.f_96547_.m_92834_(text, Math.max(0, width - this.f_96547_.m_92895_("…"))) + "…";
    }

    /**
     * Builds a display-only node for a related key with its own state: COMPLETE if its marker is
     * known, AVAILABLE if prerequisites pass, otherwise LOCKED. It returns null for keys not in
     * the bundled catalog.
     */
    private ResearchBrowser.Node suggestionMirrorNode(String key) {
        var original = ResearchCatalogs.bundled().find(key).orElse(null);
        if (original == null) return null;
        var knowledge = ClientKnowledge.displaySnapshot().orElse(null);
        boolean complete = knowledge != null && knowledge.researchMarkers().contains(original.key());
        boolean unlocked = complete || knowledge != null && new ResearchRules(
                ResearchCatalogs.bundled(), ResearchCatalogs::enabled).prerequisites(knowledge, original.key());
        var state = complete ? ResearchBrowser.State.COMPLETE
                : unlocked ? ResearchBrowser.State.AVAILABLE : ResearchBrowser.State.LOCKED;
        // Very long keys share one fixed mirror key so the suffixed key does not grow further.
        String mirrorKey = original.key().length() > 110 ? "PANEL_MIRROR" : original.key() + "_PANEL_MIRROR";
        // The copy lives in the current category and keeps no links or prerequisites; its
        // Reference points at the original key.
        var normalized = new ResearchDefinition(mirrorKey, this.navigation.category(),
                original.aspects(), List.of(), List.of(), List.of(), original.flags(), original.complexity(),
                original.warp(), original.display(), original.triggers(), List.of(), original.noteSeeds(),
                new ResearchDefinition.Reference(Optional.of(original.key()), Map.of()),
                original.noteLayout(), original.modId(), List.of());
        return new ResearchBrowser.Node(normalized, 0, 0, state, unlocked,
                ResearchBrowser.Frame.NORMAL, false, original);
    }

    /**
     * Draws a ring with a track, an optional thin glow just outside it when locked, and a fill arc
     * for progress clamped to 1.
     */
    private static void drawCircularProgress(GuiGraphics g, float cx, float cy, float innerRadius,
                                             float outerRadius, float progress, int trackColor, int fillColor,
                                             boolean lockedGlow) {
        var matrix = g.m_280168_().m_85850_().m_252922_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        if (lockedGlow) drawRingArc(matrix, cx, cy, outerRadius, outerRadius + 1.6F, 1.0F, 0x36ffd966);
        drawRingArc(matrix, cx, cy, innerRadius, outerRadius, 1.0F, trackColor);
        // Progress at or below 0.005 draws no fill, avoiding a sliver at the start.
        if (progress > 0.005F)
            drawRingArc(matrix, cx, cy, innerRadius, outerRadius, Math.min(1.0F, progress), fillColor);
    }

    /**
     * Draws a ring segment as a triangle strip of outer and inner vertex pairs, starting at the
     * top and sweeping clockwise on screen because screen y grows downward.
     */
    private static void drawRingArc(Matrix4f matrix, float cx, float cy, float innerRadius, float outerRadius,
                                    float fraction, int color) {
        // Unpacks color as alpha, red, green, blue from high to low bytes.
        int a = color >>> 24 & 0xFF, rc = color >>> 16 & 0xFF, gc = color >>> 8 & 0xFF, bc = color & 0xFF;
        // Segment count scales with the arc length and never drops below 8; a fraction of 0.5
        // gives 28 and 0.1 gives 8.
        int segments = Math.max(8, (int) Math.ceil(56 * fraction));
        var buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        for (int i = 0; i <= segments; i++) {
            double angle = -Math.PI / 2 + Math.PI * 2 * fraction * i / segments;
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            buffer.m_252986_(matrix, cx + cos * outerRadius, cy + sin * outerRadius, 0)
                    .m_6122_(rc, gc, bc, a).m_5752_();
            buffer.m_252986_(matrix, cx + cos * innerRadius, cy + sin * innerRadius, 0)
                    .m_6122_(rc, gc, bc, a).m_5752_();
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Five filled rects forming a small padlock: a shackle above a 5-by-3 body with a hole of the
     * second color.
     */
    private static void drawPixelPadlock(GuiGraphics g, int cx, int cy, int bodyColor, int holeColor) {
        g.m_280509_(cx - 1, cy - 3, cx + 2, cy - 2, bodyColor);
        g.m_280509_(cx - 1, cy - 2, cx, cy - 1, bodyColor);
        g.m_280509_(cx + 1, cy - 2, cx + 2, cy - 1, bodyColor);
        g.m_280509_(cx - 2, cy - 1, cx + 3, cy + 2, bodyColor);
        g.m_280509_(cx, cy, cx + 1, cy + 2, holeColor);
    }

    /**
     * Diagonal 1-pixel strokes forming a check mark five pixels wide.
     */
    private static void drawPixelCheck(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x, y + 1, x + 1, y + 3, color);
        g.m_280509_(x + 1, y + 2, x + 2, y + 4, color);
        g.m_280509_(x + 2, y + 1, x + 3, y + 3, color);
        g.m_280509_(x + 3, y, x + 4, y + 2, color);
        g.m_280509_(x + 4, y - 1, x + 5, y + 1, color);
    }

    /**
     * A five-pixel right-pointing chevron drawn one pixel per row.
     */
    private static void drawPixelChevron(GuiGraphics g, int x, int y, int color) {
        g.m_280509_(x, y, x + 1, y + 1, color);
        g.m_280509_(x + 1, y + 1, x + 2, y + 2, color);
        g.m_280509_(x + 2, y + 2, x + 3, y + 3, color);
        g.m_280509_(x + 1, y + 3, x + 2, y + 4, color);
        g.m_280509_(x, y + 4, x + 1, y + 5, color);
    }

    /**
     * Layers a two-step drop shadow, a dark outer border, a vertical gradient fill, light top and
     * left edges, dark bottom and right edges, inset facet lines, a center sigil bar on the top
     * and bottom edges, and L-shaped rivets at each corner; highlight brightens every accent.
     */
    private static void drawArcanePanelFrame(GuiGraphics g, int x0, int y0, int x1, int y1, boolean highlight) {
        g.m_280509_(x0 + 1, y0 + 2, x1 + 3, y1 + 3, 0x48000000);
        g.m_280509_(x0 + 2, y0 + 3, x1 + 4, y1 + 4, 0x28000000);
        g.m_280509_(x0 - 1, y0 - 1, x1 + 1, y1 + 1, 0xec0a0710);
        g.m_280024_(x0, y0, x1, y1, 0xf51d172b, 0xf5120d1b);
        int edgeLight = highlight ? 0xffe8c25d : 0xff8e703e;
        int edgeDark = highlight ? 0xff9f7829 : 0xff4d391d;
        g.m_280509_(x0, y0, x1, y0 + 1, edgeLight);
        g.m_280509_(x0, y0, x0 + 1, y1, edgeLight);
        g.m_280509_(x0, y1 - 1, x1, y1, edgeDark);
        g.m_280509_(x1 - 1, y0, x1, y1, edgeDark);
        int facet = highlight ? 0x58f2cc68 : 0x2cc8a252;
        g.m_280509_(x0 + 4, y0 + 2, x1 - 4, y0 + 3, facet);
        g.m_280509_(x0 + 4, y1 - 3, x1 - 4, y1 - 2, facet);
        g.m_280509_(x0 + 2, y0 + 4, x0 + 3, y1 - 4, facet);
        g.m_280509_(x1 - 3, y0 + 4, x1 - 2, y1 - 4, facet);
        int center = (x0 + x1) / 2;
        int sigil = highlight ? 0xffffe68c : 0xffbd9750;
        g.m_280509_(center - 5, y0, center + 5, y0 + 1, sigil);
        g.m_280509_(center - 5, y1 - 1, center + 5, y1, sigil);
        int rivet = highlight ? 0xffffec9e : 0xffcba65e;
        int rivetShade = highlight ? 0xffc5993b : 0xff6b5028;
        // Each corner entry holds its pixel plus the inward x and y directions, so one loop draws
        // all four rivets mirrored.
        int[][] corners = {{x0, y0, 1, 1}, {x1 - 1, y0, -1, 1}, {x0, y1 - 1, 1, -1}, {x1 - 1, y1 - 1, -1, -1}};
        for (int[] corner : corners) {
            int cx = corner[0], cy = corner[1], dx = corner[2], dy = corner[3];
            g.m_280509_(Math.min(cx, cx + dx * 3), cy, Math.max(cx, cx + dx * 3) + 1, cy + 1, rivet);
            g.m_280509_(cx, Math.min(cy, cy + dy * 3), cx + 1, Math.max(cy, cy + dy * 3) + 1, rivet);
            g.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, rivetShade);
            g.m_280509_(cx + dx * 2, cy + dy * 2, cx + dx * 2 + 1, cy + dy * 2 + 1, rivet);
        }
    }

    /**
     * Runs the hover-to-lock state machine, lays out and draws the related-research panel, records
     * its bounds and links, and queues a tooltip for the hovered link.
     */
    private void drawSuggestions(GuiGraphics g, ResearchBrowser.View view,
                                 List<ResearchCatalog.Category> categories, int mx, int my) {
        long now = System.currentTimeMillis();
        // Only nodes with at least one related research start tracking, and never while another
        // layer owns the cursor.
        var hoveredRelated = this.settingsOpen || this.overSearchResults(mx, my)
                || this.overSuggestionPanel(mx, my) ? Optional.<ResearchBrowser.Node>empty()
                : this.hitNode(view, mx, my).filter(node ->
                !relatedResearch(node.original()).isEmpty());
        if (!this.suggestionLocked) {
            if (hoveredRelated.isPresent()) {
                var key = hoveredRelated.get().original().key();
                this.suggestedTutorial = key;
                // A new hover target restarts the timer; hovering the same node for
                // SUGGESTION_LOCK_MS locks the panel to it.
                if (!key.equals(this.hoverTrackTutorial)) {
                    this.hoverTrackTutorial = key;
                    this.hoverTrackStartMs = now;
                } else if (now - this.hoverTrackStartMs >= SUGGESTION_LOCK_MS) {
                    this.suggestionLocked = true;
                }
            } else {
                // Leaving all nodes resets the timer, but suggestedTutorial is kept so the panel
                // remains for the last hovered node.
                this.hoverTrackTutorial = "";
                this.hoverTrackStartMs = 0L;
            }
        }
        this.suggestionLinks.clear();
        this.panelX0 = this.panelY0 = this.panelX1 = this.panelY1 = 0;
        // The source must be in the current view; after a category change it is not found and the
        // panel resets below.
        var source = view.nodes().stream()
                .filter(node -> node.original().key().equals(this.suggestedTutorial))
                .findFirst().orElse(null);
        var related = source == null ? List.<String>of() : relatedResearch(source.original());
        if (related.isEmpty()) {
            this.suggestedTutorial = "";
            this.suggestionLocked = false;
            this.hoverTrackTutorial = "";
            this.hoverTrackStartMs = 0L;
            return;
        }
        // The ring fills only while the tracked node is the panel's source; for example, 1500 ms
        // into a hover gives progress 0.75 and a status of "0.5s".
        boolean filling = !this.suggestionLocked && source.original().key().equals(this.hoverTrackTutorial)
                && this.hoverTrackStartMs > 0L;
        float lockProgress = this.suggestionLocked ? 1F : filling
                ? Math.min(1F, (now - this.hoverTrackStartMs) / (float) SUGGESTION_LOCK_MS) : 0F;
        int pad = 6, tile = 16, tileBox = 20, rowHeight = 19, lineHeight = 9, lockDot = 15;
        int vpTop = this.top + 17, vpBottom = this.top + this.layout.height() - 17;
        int bookRight = this.left + this.layout.width();
        int maxTabOverhang = 0;
        for (int i = 0; i < categories.size(); i++) {
            int right = this.layout.tabX(i) + 24;
            if (right > this.layout.width()) maxTabOverhang = Math.max(maxTabOverhang, right - this.layout.width());
        }
        // The outside position clears the widest tab overhang past the book's right edge by 4
        // pixels, or uses a 7-pixel gap when no tab overhangs.
        int outsideLeft = bookRight + (maxTabOverhang > 0 ? maxTabOverhang + 4 : 7);
        int roomRight = this.f_96543_ - outsideLeft - 4;
        // The panel goes outside the book when at least 112 pixels remain; otherwise it is
        // attached inside the viewport, at most 160 wide and at least 116.
        boolean outside = roomRight >= 112;
        int minWanted = 116, maxOutside = 168, maxAttached = 160;
        int panelMax = outside ? Math.min(maxOutside, roomRight)
                : Math.min(maxAttached, Math.max(minWanted, this.layout.viewportWidth() * 3 / 5));
        // Title wrap width leaves room for padding and the icon box, but never falls below 50
        // pixels.
        int textWrap = Math.max(50, panelMax - pad * 2 - tileBox - 4);
        var titleLines = BookLineWrapping.split(this.f_96547_.m_92865_(),
                this.researchName(source.original().key()), textWrap).stream().limit(2).toList();
        var visualTitle = Language.m_128107_().m_128112_(titleLines);
        int titleHeight = Math.max(tileBox, visualTitle.size() * this.f_96547_.f_92710_ + 2);
        var header = Component.m_237115_("thaumcraft.research.related").getString();
        var status = suggestionLocked
                ? Component.m_237115_("thaumcraft.research.related_locked").getString()
                : filling ? String.format(Locale.ROOT, "%.1fs",
                Math.max(0.1F, (SUGGESTION_LOCK_MS - (now - this.hoverTrackStartMs)) / 1000F))
                : Component.m_237115_("thaumcraft.research.related_lock_hint").getString();
        var footerText = Component.m_237115_(suggestionLocked
                ? "thaumcraft.research.related_unlock_hint" : "thaumcraft.research.related_hold_hint").getString();
        int subHeaderHeight = Math.max(this.f_96547_.f_92710_, lockDot);
        int footerHeight = this.f_96547_.f_92710_ + 8;
        // Fixed height for the title block, sub-header, footer and spacing; with a 20-pixel title,
        // a 15-pixel sub-header and a font line height of 9, it is 6+20+7+15+4+17+4 = 73.
        int panelFixed = 6 + titleHeight + 7 + subHeaderHeight + 4 + footerHeight + 4;
        int available = Math.max(panelFixed + rowHeight, outside ? this.f_96544_ - 14 : vpBottom - vpTop - 8);
        // Rows that fit, at least one; in that example, 150 pixels available gives (150 - 73) / 19
        // = 4 rows.
        int visibleRows = Math.max(1, Math.min(related.size(), (available - panelFixed) / rowHeight));
        var rowNames = new ArrayList<String>();
        var rowNodes = new ArrayList<ResearchBrowser.Node>();
        // The width is sized for the longer of the current status and the locked text, so the
        // panel does not change width when the lock engages.
        int contentWidth = this.f_96547_.m_92895_(header) + 4 + lockDot + 4
                + Math.max(this.f_96547_.m_92895_(status),
                this.f_96547_.m_92895_(Component.m_237115_("thaumcraft.research.related_locked").getString()));
        contentWidth = Math.max(contentWidth, this.f_96547_.m_92895_(footerText) + 4);
        for (var line : visualTitle)
            contentWidth = Math.max(contentWidth, this.f_96547_.m_92724_(line) + 4 + tileBox);
        int rowBudget = panelMax - 10 - (tile + 6) - 2;
        for (int i = 0; i < visibleRows; i++) {
            var rowState = this.suggestionMirrorNode(related.get(i));
            rowNodes.add(rowState);
            // Completed rows reserve 9 pixels for the check mark.
            int seal = rowState != null && rowState.state() == ResearchBrowser.State.COMPLETE ? 9 : 0;
            // When the list is cut short, the last visible row becomes "…" in place of a name.
            var name = i == visibleRows - 1 && visibleRows < related.size()
                    ? "…" : this.fitText(this.researchName(related.get(i)).getString(), rowBudget - seal);
            rowNames.add(name);
            contentWidth = Math.max(contentWidth, this.f_96547_.m_92895_(name) + tile + 6 + seal);
        }
        int panelWidth = Math.min(panelMax, Math.max(minWanted, contentWidth + pad * 2));
        int panelHeight = panelFixed + visibleRows * rowHeight;
        if (outside) {
            this.panelX0 = outsideLeft;
            this.panelX1 = this.panelX0 + panelWidth;
        } else {
            // An attached panel ends 20 pixels inside the book's right edge but stays at least 6
            // pixels from the screen edge.
            this.panelX1 = Math.min(this.f_96543_ - 6, this.left + this.layout.width() - 20);
            this.panelX0 = this.panelX1 - panelWidth;
        }
        // Centered on the viewport vertically, but kept below the top bar and at least 6 pixels
        // above the screen bottom; the top limit wins if both clash.
        this.panelY0 = Math.max(Math.max(6, this.top + 16), Math.min(this.f_96544_ - panelHeight - 6,
                (vpTop + vpBottom) / 2 - panelHeight / 2));
        this.panelY1 = this.panelY0 + panelHeight;

        g.m_280168_().m_85836_();
        // Raised in depth so the panel covers the map nodes drawn before it.
        g.m_280168_().m_252880_(0, 0, 220);
        drawArcanePanelFrame(g, this.panelX0, this.panelY0, this.panelX1, this.panelY1, suggestionLocked);

        int panelInnerTop = this.panelY0 + 6, panelInnerLeft = this.panelX0 + 6;
        int panelInnerRight = this.panelX1 - 6;

        int y = panelInnerTop;
        // title runes
        g.m_280024_(this.panelX0 + 3, this.panelY0 + 3, this.panelX1 - 3, y + titleHeight + 3,
                0x5a352552, 0x281d152c);
        int iconX = panelInnerLeft, iconY = y + (titleHeight - tileBox) / 2;
        g.m_280509_(iconX, iconY, iconX + tileBox, iconY + tileBox, 0x98090610);
        g.m_280637_(iconX, iconY, tileBox, tileBox, suggestionLocked ? 0x99e5bf5e : 0x6684683b);
        int iconCorner = suggestionLocked ? 0xffffe999 : 0xffb8924c;
        g.m_280509_(iconX, iconY, iconX + 1, iconY + 1, iconCorner);
        g.m_280509_(iconX + tileBox - 1, iconY, iconX + tileBox, iconY + 1, iconCorner);
        g.m_280509_(iconX, iconY + tileBox - 1, iconX + 1, iconY + tileBox, iconCorner);
        g.m_280509_(iconX + tileBox - 1, iconY + tileBox - 1, iconX + tileBox, iconY + tileBox, iconCorner);
        ResearchLinkIcons.draw(g, source.original().key(), iconX + 2, iconY + 2, 16, 1F);
        int wrapX = iconX + tileBox + 4, textTop = y + (titleHeight - visualTitle.size() * lineHeight) / 2;
        for (int i = 0; i < visualTitle.size(); i++)
            g.m_280649_(this.f_96547_, visualTitle.get(i), wrapX, textTop + i * lineHeight + 1,
                    0xfff6e7c1, true);
        y = panelInnerTop + titleHeight + 3;

        int gold = suggestionLocked ? 0x8ce8c25d : 0x58b89040;
        int brightGold = suggestionLocked ? 0xffffe485 : 0xffc49d52;
        g.m_280509_(panelInnerLeft, y, panelInnerRight, y + 1, gold);
        int cornerX = (this.panelX0 + this.panelX1) / 2;
        g.m_280509_(cornerX - 2, y, cornerX + 3, y + 1, brightGold);
        g.m_280509_(cornerX - 1, y - 1, cornerX + 2, y + 2, brightGold);
        y += 4;
        g.m_280056_(this.f_96547_, header, panelInnerLeft, y + (subHeaderHeight - lineHeight) / 2 + 1, 0xffd9b25e, false);
        float cx = panelInnerRight - lockDot / 2, cy = y + subHeaderHeight / 2F;
        drawCircularProgress(g, cx, cy, 4.8F, 6.3F, lockProgress, 0x664a3d58,
                suggestionLocked ? 0xffffdf73 : 0xffe8b84e, suggestionLocked);
        if (suggestionLocked) drawPixelPadlock(g, Math.round(cx), Math.round(cy), 0xffffdf73, 0xff1a1424);
        else if (lockProgress > 0.01F) {
            int mx2 = Math.round(cx), my2 = Math.round(cy - 5.5F);
            g.m_280509_(mx2, my2, mx2 + 1, my2 + 2, 0xfffff2b8);
        }
        int statusWidth = this.f_96547_.m_92895_(status);
        // The status text is drawn only when it fits between the header and the ring with a gap.
        if (panelInnerLeft + this.f_96547_.m_92895_(header) + 4 < (int) cx - 8 - statusWidth)
            g.m_280056_(this.f_96547_, status, (int) cx - 9 - statusWidth,
                    y + (subHeaderHeight - lineHeight) / 2 + 1, suggestionLocked ? 0xffffdf73
                            : filling ? 0xffecc96b : 0xffa396b2, false);
        y += subHeaderHeight + 3;

        for (int i = 0; i < visibleRows; i++) {
            int rowH = 18;
            boolean more = i == visibleRows - 1 && visibleRows < related.size();
            // Each row's rectangle is both drawn and, when it is a real link, stored for click and
            // hover tests.
            var link = new SuggestedLink(related.get(i), panelInnerLeft - 1, y, panelWidth - 10, rowH);
            // The "…" row and rows under settings or the dropdown never highlight.
            boolean active = !more && !this.settingsOpen && !this.overSearchResults(mx, my) && link.hit(mx, my);
            if (active) {
                g.m_280024_(link.x(), link.y(), link.x() + link.w(), link.y() + link.h(),
                        0x68be913b, 0x427a5522);
                g.m_280509_(link.x(), link.y(), link.x() + 2, link.y() + link.h(), 0xffffe27a);
                g.m_280637_(link.x(), link.y(), link.w(), link.h(), 0xaae8c46e);
            } else {
                g.m_280509_(link.x(), link.y(), link.x() + link.w(), link.y() + link.h(),
                        i % 2 == 0 ? 0x3c281f3a : 0x24191328);
                g.m_280509_(link.x(), link.y() + link.h() - 1,
                        link.x() + link.w(), link.y() + link.h(), 0x229c7e46);
            }
            var label = rowNames.get(i);
            if (!more) {
                var rowState = rowNodes.get(i);
                var state = rowState == null ? ResearchBrowser.State.LOCKED : rowState.state();
                int tileX = link.x() + 3, tileY = link.y() + 1;
                g.m_280509_(tileX, tileY, tileX + tile, tileY + tile, 0x640a0710);
                int frame = active ? 0x99f2ce6e : state == ResearchBrowser.State.COMPLETE
                        ? 0x779cd878 : state == ResearchBrowser.State.AVAILABLE ? 0x55b89a58 : 0x3672628c;
                g.m_280637_(tileX - 1, tileY - 1, tile + 2, tile + 2, frame);
                ResearchLinkIcons.draw(g, related.get(i), tileX, tileY, tile, 1F);
                this.suggestionLinks.add(link);
                int textColor = active ? 0xfffff5bc : state == ResearchBrowser.State.COMPLETE ? 0xfff5e9c8
                        : state == ResearchBrowser.State.AVAILABLE ? 0xffe8e1f2 : 0xffa69bb8;
                g.m_280056_(this.f_96547_, label, link.x() + tile + 6, link.y() + 4, textColor, false);
                // The chevron appears only if it fits after the label; otherwise a completed row
                // keeps its check mark.
                if (active && tile + 6 + this.f_96547_.m_92895_(label) + 7 <= link.w())
                    drawPixelChevron(g, link.x() + link.w() - 6, link.y() + 6, 0xffffe27a);
                else if (state == ResearchBrowser.State.COMPLETE)
                    drawPixelCheck(g, link.x() + link.w() - 8, link.y() + 7, 0xff8ce070);
            } else g.m_280056_(this.f_96547_, label, link.x() + 6, link.y() + 4, 0xffa89eb4, false);
            y += rowHeight;
        }
        g.m_280024_(this.panelX0 + 3, y + 2, this.panelX1 - 3, this.panelY1 - 3,
                suggestionLocked ? 0x48382914 : 0x360c0914, suggestionLocked ? 0x3022180c : 0x48090710);
        g.m_280509_(panelInnerLeft, y + 2, panelInnerRight, y + 3, suggestionLocked ? 0x66e5bf5e : 0x2c9c824c);
        g.m_280137_(this.f_96547_, footerText, (this.panelX0 + this.panelX1) / 2, y + 6,
                suggestionLocked ? 0xffe4ca86 : 0xff887c99);
        g.m_280168_().m_85849_();
        // The tooltip is built from a fresh mirror node and queued, not drawn here, so it lands
        // above later layers.
        var queued = suggestionLinks.stream().filter(link -> link.hit(mx, my)).findFirst();
        if (queued.isPresent()) {
            var node = this.suggestionMirrorNode(queued.get().key());
            if (node != null) {
                var mirror = node;
                this.hint(mirror).ifPresent(hint -> this.suggestionTooltip =
                        () -> ResearchNodeTooltip.drawAvoidPanel(g, this.f_96547_, mirror, hint,
                        mx, my, this.f_96543_, this.f_96544_, now, false, this.panelX0, this.panelX1, true));
            }
        }
    }

    /**
     * Returns the current page's categories; when the selected category changed since the last
     * call, it first moves to the page containing it.
     */
    private List<ResearchCatalog.Category> visibleCategories() {
        var categories = this.displayCategories();
        if (!this.navigation.category().equals(this.tabSelection)) {
            for (int i = 0; i < categories.size(); i++)
                if (categories.get(i).key().equals(this.navigation.category()))
                    this.categoryPage = i / this.layout.tabsPerPage();
            this.tabSelection = this.navigation.category();
        }
        // Clamps the page against the current count; for example, 9 categories at 4 per page allow
        // pages 0 to 2, and page 2 gets sublist 8 to 9.
        this.categoryPage = Math.max(0, Math.min(this.categoryPage, Math.max(0,
                (categories.size() - 1) / this.layout.tabsPerPage())));
        return categories.subList(this.categoryPage * this.layout.tabsPerPage(),
                Math.min(categories.size(), this.categoryPage * this.layout.tabsPerPage()
                        + this.layout.tabsPerPage()));
    }

    private static boolean isControlKey(int key) {
        // Super keys count as Control only when Minecraft.f_91002_ is set.
        return key == GLFW.GLFW_KEY_LEFT_CONTROL || key == GLFW.GLFW_KEY_RIGHT_CONTROL
                || (Minecraft.f_91002_
                && (key == GLFW.GLFW_KEY_LEFT_SUPER || key == GLFW.GLFW_KEY_RIGHT_SUPER));
    }

    private boolean controlHeld() {
        return this.m_96637_() || this.ctrlHeld;
    }

    @Override
    public boolean m_6050_(double x, double y, double scrollY) {
        // Ctrl plus scroll zooms one step per event, anchored at the cursor inside the viewport or
        // at the viewport center outside it.
        if (scrollY != 0 && this.controlHeld() && !this.settingsOpen
                && !this.overSearchResults(x, y)) {
            var viewportX = this.inViewport(x, y) ? x - this.left - 16 : this.layout.viewportWidth() / 2.0;
            var viewportY = this.inViewport(x, y) ? y - this.top - 17 : this.layout.viewportHeight() / 2.0;
            this.navigation.stepZoom(scrollY > 0 ? 1 : -1, viewportX, viewportY);
            return true;
        }
        return super.m_6050_(x, y, scrollY);
    }

    @Override
    public boolean m_6375_(
            double x,
            double y,
            int button
    ) {
        // Clicks are ignored once the session has ended.
        if (!ClientBookSession.active(this.opening)) return false;
        // The settings button toggles the popup and takes focus from the search box.
        if (button == 0 && this.overSettingsButton(x, y)) {
            this.settingsOpen = !this.settingsOpen;
            this.dragging = false;
            if (this.search != null) this.search.m_93692_(false);
            return true;
        }
        // While settings are open, every click is consumed; a click off the rows closes the popup.
        if (this.settingsOpen) {
            int row = this.settingsRow(x, y);
            // Book size toggles only with server permission; the preference is saved before
            // m_232761_ runs.
            if (button == 0 && row == 0 && TCConfig.SERVER.revival.bookSize.get()) {
                var option = TCConfig.CLIENT.maximumResearchBrowser;
                TCConfig.setClientPreference(option, !option.get());
                TCConfig.saveClientPreferences();
                this.m_232761_();
            } else if (button == 0 && row == 1) {
                var modes = TCConfig.LegacyTextMode.values();
                var option = TCConfig.CLIENT.legacyTextMode;
                // Cycles to the next mode, wrapping around; with three modes, ordinal 2 goes to 0.
                TCConfig.setClientPreference(option, modes[(option.get().ordinal() + 1) % modes.length]);
                TCConfig.saveClientPreferences();
            } else if (button == 0 && row == 2 && this.serverHasTutorials()) {
                var option = TCConfig.CLIENT.showTutorials;
                TCConfig.setClientPreference(option, !option.get());
                TCConfig.saveClientPreferences();
                // close in case panel was open when visibility changed
                this.suggestedTutorial = "";
                this.suggestionLocked = false;
                this.hoverTrackTutorial = "";
                this.hoverTrackStartMs = 0L;
                // Refreshing both updates visibility in the map and in search results at once.
                this.refresh(); this.refreshSearch();
            } else if (button == 0 && row == 3 && this.serverHasTutorials() && TCConfig.CLIENT.showTutorials.get()) {
                var option = TCConfig.CLIENT.showGuideTutorials;
                TCConfig.setClientPreference(option, !option.get());
                TCConfig.saveClientPreferences();
                this.refresh(); this.refreshSearch();
            } else if (button == 0 && row == 4) {
                var modes = TCConfig.BookEmphasisMode.values();
                var option = TCConfig.CLIENT.bookEmphasisMode;
                TCConfig.setClientPreference(option, modes[(option.get().ordinal() + 1) % modes.length]);
                TCConfig.saveClientPreferences();
            } else if (row < 0) this.settingsOpen = false;
            return true;
        }
        // Ctrl with the middle button resets zoom before any other handling.
        if (button == 2 && this.controlHeld()) {
            this.dragging = false;
            this.navigation.resetZoom();
            return true;
        }
        if (this.inViewport(x, y) && !this.overSearchResults(x, y)) {
            var overlays = ResearchPresentationClient.overlays(this.navigation.category());
            if (!overlays.isEmpty()) {
                var context = this.navigation.view().map(this::overlayContext);
                if (context.isPresent()) {
                    for (var overlay : overlays) {
                        if (overlay.click(context.get(), x, y, button)) {
                            this.dragging = false;
                            return true;
                        }
                    }
                }
            }
            // During a pan animation, remaining clicks in the viewport are swallowed so nodes
            // cannot be hit mid-movement.
            if (this.animation != null) return true;
        }
        // Clicks on the related panel never reach the map; a left click on a link centers on that
        // research and closes the panel, and any left click here unlocks it.
        if (this.overSuggestionPanel(x, y)) {
            this.dragging = false;
            if (button == 0) {
                boolean jumped = false;
                for (var link : suggestionLinks) {
                    if (!link.hit(x, y)) continue;
                    if (!this.navigation.focusExternal(link.key()))
                        ClientResearchFeedback.sealedResearch();
                    jumped = true;
                    break;
                }
                this.suggestionLocked = false;
                this.hoverTrackTutorial = "";
                this.hoverTrackStartMs = 0L;
                if (jumped) {
                    this.suggestedTutorial = "";
                    this.panelX0 = this.panelY0 = this.panelX1 = this.panelY1 = 0;
                }
            }
            // stop clicks from falling through into the grid
            return true;
        }
        // A left click anywhere else dismisses the related panel and unlocks it.
        if (button == 0) {
            this.suggestionLocked = false;
            this.hoverTrackTutorial = "";
            this.hoverTrackStartMs = 0L;
            this.suggestedTutorial = "";
            this.panelX0 = this.panelY0 = this.panelX1 = this.panelY1 = 0;
        }
        var categories = this.visibleCategories();
        var totalPages = this.categoryPageCount();
        var footer = this.footerMetrics(totalPages);
        // Pager clicks are consumed even on the first or last page, where they do nothing.
        if (button == 0 && !this.overSearchResults(x, y)) {
            if (inside(x, y, footer.prevX, footer.y, footer.prevW, footer.height)) {
                this.dragging = false;
                if (this.categoryPage > 0) {
                    this.categoryPage--;
                    this.playPageSound();
                }
                return true;
            }
            if (inside(x, y, footer.nextX, footer.y, footer.nextW, footer.height)) {
                this.dragging = false;
                if (this.categoryPage < totalPages - 1) {
                    this.categoryPage++;
                    this.playPageSound();
                }
                return true;
            }
        }
        // The recipe-viewer query runs before search and node handling, so a supported button over
        // a node may switch screens here.
        if (this.queryJei(x, y, InputConstants.Type.MOUSE.m_84895_(button))) return true;
        if (this.search != null) {
            if (this.overSearchResults(x, y)) {
                this.dragging = false;
                // Row index from the click's offset below the search box; for example, 40 pixels
                // below its top gives (40 - 12) / 18 = 1.
                this.chooseSearch((int) (y - this.search.m_252907_() - 12) / SEARCH_ROW);
                return true;
            }
            // The super call lets the edit box take focus; a click elsewhere removes focus from
            // it.
            if (super.m_6375_(x, y, button)) {
                this.dragging = false;
                return true;
            }
            this.search.m_93692_(false);
        }

        // Left clicks in the viewport start dragging unless a node or tab below claims them.
        this.dragging = button == 0 && this.inViewport(x, y);
        var hit = this.navigation.view().flatMap(view -> this.hitNode(view, x, y));
        if (hit.isPresent()) {
            var node = hit.orElseThrow();
            // Mirror nodes center on their original when it can be located, otherwise they give
            // sealed feedback.
            if (node.research().mirror()) {
                if (button == 0) {
                    this.dragging = false;
                    if (this.navigation.canLocate(node.original().key()))
                        this.navigation.focusExternal(node.original().key());
                    else ClientResearchFeedback.sealedResearch();
                }
                return true;
            }
            // A left click first tries guidance, which consumes the click when guidance lines
            // exist.
            if (button == 0 && this.guidance(node.original())) return true;
            // A middle click on an incomplete node consumes the click when
            // ClientBookSession.creative returns true; otherwise it falls through to the line
            // below.
            if (button == 2 && node.state() != ResearchBrowser.State.COMPLETE
                    && ClientBookSession.creative(this.opening, node.research().key())) return true;
            if (button != 0) return true;

            if (node.original().tutorial()) this.readTutorial(node.research().key());
            // Tutorials and completed research open in the reader; available research whose hint
            // allows it sends a note request instead.
            if ((node.original().tutorial() || node.state() == ResearchBrowser.State.COMPLETE)
                    && this.navigation.open(node.research().key(), false)) {
                var reader = Objects.requireNonNull(this.reader.create(this, this.navigation));
                this.transferring = true;
                this.f_96541_.m_91152_(reader);
            } else if (node.state() == ResearchBrowser.State.AVAILABLE
                    && this.hint(node).map(ResearchBookHint::requestable).orElse(false)
                    && ClientBookSession.request(this.opening, node.research().key())) {
                this.requested = node.research().key();
                // Hides any current popup so the note-created popup from m_86600_ is not mixed up
                // with an older one.
                this.popupUntil = 0;
            }
            return true;
        }
        for (int i = 0; i < categories.size(); i++) {
            int categoryX = this.left + this.layout.tabX(i);
            int categoryY = this.top + this.layout.tabY(i);
            if (x >= categoryX && x < categoryX + 24 && y >= categoryY && y < categoryY + 24) {
                var key = categories.get(i).key();
                // A middle click on the ELDRITCH tab by a player with the f_35937_ flag sends
                // ELDRITCHMINOR to ClientBookSession.creative; a left click selects the category.
                if (button == 2 && key.equals("ELDRITCH") && this.f_96541_.f_91074_.m_150110_().f_35937_)
                    ClientBookSession.creative(this.opening, "ELDRITCHMINOR");
                else if (button == 0) this.navigation.selectCategory(key);
                return true;
            }
        }
        this.dragging = button == 0 && this.inViewport(x, y);
        return this.dragging || super.m_6375_(x, y, button);
    }

    @Override
    public boolean m_7979_(
            double x,
            double y,
            int button,
            double deltaX,
            double deltaY
    ) {
        // Left drags during a pan are consumed without moving the map.
        if (this.animation != null && button == 0) return true;
        if (this.dragging && button == 0) {
            this.navigation.drag(deltaX, deltaY);
            return true;
        }
        return super.m_7979_(x, y, button, deltaX, deltaY);
    }

    /**
     * Sends a note request for a key only if it is searchable, AVAILABLE and requestable per its
     * hint, and ClientBookSession accepts the request; on success the key is remembered for the
     * result popup.
     */
    public boolean requestFromLink(String key) {
        var node = this.navigation.searchable().stream()
                .filter(found -> found.research().key().equals(key)).findFirst();
        if (node.isEmpty()
                || node.get().state() != ResearchBrowser.State.AVAILABLE
                || !this.hint(node.get()).map(ResearchBookHint::requestable).orElse(false)
                || !ClientBookSession.request(this.opening, key)) {
            return false;
        }
        this.requested = key;
        this.popupUntil = 0;
        return true;
    }

    /**
     * Marks a tutorial as read by requesting it like a link; keys that are not tutorials are
     * ignored.
     */
    public void readTutorial(String key) {
        if (ResearchCatalogs.bundled().find(key).map(ResearchDefinition::tutorial).orElse(false)) {
            this.requestFromLink(key);
        }
    }

    /**
     * Returns true when the click was used for guidance. It centers on the current research
     * requirement, consumes the click for any other requirement kind, or asks the session to
     * listen when there is no current step.
     */
    boolean guidance(ResearchDefinition research) {
        if (!ClientBookSession.active(this.opening)) return false;
        var view = ClientResearchGuidance.view(research);
        if (view.lines().isEmpty()) return false;
        this.dragging = false;
        if (view.current() != null) {
            var requirement = view.current().requirement();
            // A failed focus on a research requirement falls through to sealed feedback; any
            // non-research requirement just returns true.
            if (requirement.kind() != ResearchRequirements.Kind.RESEARCH
                    || this.navigation.focusExternal(ResearchRequirements.canonical(requirement.key())))
                return true;
            ClientResearchFeedback.sealedResearch();
            return true;
        }
        ClientBookSession.listen(this.opening, research.key());
        return true;
    }

    Optional<ResearchBookHint> hint(ResearchBrowser.Node node) {
        return hintFor(node);
    }

    /**
     * Builds the hint by checking the player's inventory for paper, ink and a note for this
     * research, then describing it against the knowledge snapshot. It returns empty without a
     * player or a snapshot.
     */
    public static Optional<ResearchBookHint> hintFor(
            ResearchBrowser.Node node
    ) {
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return Optional.empty();
        boolean paper = false, ink = false, note = false;
        var inventory = minecraft.f_91074_.m_150109_();
        // Scans the two inventory lists f_35974_ and f_35976_ in turn, stopping early once all
        // three items are found.
        for (int segment = 0; segment < 2; segment++) {
            for (var stack : segment == 0 ? inventory.f_35974_ : inventory.f_35976_) {
                if (stack.m_41619_()) continue;
                paper = paper || stack.m_150930_(Items.f_42516_);
                ink = ink || ScribingToolsItem.ink(stack) > 0;
                // Only the first matching notes item is needed, so the NBT is no longer read once
                // note is true.
                if (!note && stack.m_41720_() instanceof ResearchNotesItem) {
                    var notes = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog());
                    note = notes.note().filter(found ->
                            found.key().equals(node.research().key())).isPresent();
                }
                if (paper && ink && note) break;
            }
            if (paper && ink && note) break;
        }
        // Copies into effectively final locals so the lambda below can capture them.
        boolean paper2 = paper, ink2 = ink, note2 = note;
        return ClientKnowledge.displaySnapshot().map(knowledge ->
                ResearchBookHint.describe(node, TCConfig.SERVER.researchDifficulty.get(), knowledge,
                        TCAspects.catalog(), paper2, ink2, note2));
    }

    @Override
    public boolean m_6348_(
            double x,
            double y,
            int button
    ) {
        this.dragging = false;
        return super.m_6348_(x, y, button);
    }

    /**
     * Asks BookRecipeViewer to show the hovered node's entry for the given input; it is skipped
     * while typing in search or over the related panel.
     */
    private boolean queryJei(double mx, double my, InputConstants.Key key) {
        if (this.search != null && this.search.m_93696_()) return false;
        if (this.overSuggestionPanel(mx, my)) return false;
        var node = this.navigation.view().flatMap(view -> this.hitNode(view, mx, my));
        if (node.isEmpty()) return false;
        // Set before the call, in case the viewer replaces this screen, so m_7861_ keeps the
        // session; it is reset if nothing was shown.
        this.transferring = true;
        if (BookRecipeViewer.show(node.get().original().key(), ItemStack.f_41583_, key))
            return true;
        this.transferring = false;
        return false;
    }

    @Override
    public boolean m_7933_(
            int key,
            int scan,
            int modifiers
    ) {
        // Ctrl is recorded before any other handling so zoom-by-scroll sees it even when a later
        // branch consumes the key.
        if (isControlKey(key)) this.ctrlHeld = true;
        if (this.settingsOpen && key == GLFW.GLFW_KEY_ESCAPE) {
            this.settingsOpen = false;
            return true;
        }
        // Converts the raw cursor position to screen units; for example, x = 960 in a 1920-pixel
        // window with a 480-wide screen gives 240.
        double mx = this.f_96541_.f_91067_.m_91589_() * this.f_96543_ / this.f_96541_.m_91268_().m_85443_();
        double my = this.f_96541_.f_91067_.m_91594_() * this.f_96544_ / this.f_96541_.m_91268_().m_85444_();
        if (this.queryJei(mx, my, InputConstants.m_84827_(key, scan))) return true;
        // While search is focused, Enter, the arrow keys and Escape drive the dropdown, and all
        // other keys go to the edit box, so typed letters never trigger the close mapping below.
        if (this.search != null && this.search.m_93696_()) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
                this.chooseSearch(this.selected);
                return true;
            }
            if (key == GLFW.GLFW_KEY_DOWN) {
                this.selected = Math.min(this.candidates.size() - 1, this.selected + 1);
                return true;
            }
            if (key == GLFW.GLFW_KEY_UP) {
                this.selected = Math.max(0, this.selected - 1);
                return true;
            }
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                this.search.m_93692_(false);
                return true;
            }
            return this.search.m_7933_(key, scan, modifiers);
        }
        // A key matching the f_92092_ mapping closes the screen.
        if (this.f_96541_.f_91066_.f_92092_.m_90832_(key, scan)) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public boolean m_7920_(
            int key,
            int scan,
            int modifiers
    ) {
        // Releasing Ctrl or Super clears the tracked state used by controlHeld.
        if (isControlKey(key)) this.ctrlHeld = false;
        return super.m_7920_(key, scan, modifiers);
    }

    @Override
    public void m_7379_() {
        this.ctrlHeld = false;
        ClientBookSession.close(this.opening);
        super.m_7379_();
    }

    @Override
    public void m_7861_() {
        this.ctrlHeld = false;
        ClientBookSession.remember(this.navigation);
        if (!this.transferring) ClientBookSession.close(this.opening);
    }
}
