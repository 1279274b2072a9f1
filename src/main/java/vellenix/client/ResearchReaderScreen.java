/*
 * Keeps a cached layout of the entry being read and draws two of its sheets each frame, collecting
 * hover results that the next input events act on. m_7856_ centres the book and registers sheets
 * as the navigation's page layout, so the navigation's page queries go through the cached BookFlow
 * layout. m_86600_ lays out again when knowledge or text settings change, and m_7861_ detaches the
 * layout and ends the session unless transferring was raised. Drawing clears tooltip, hoveredClick
 * and hoveredStack, pages fill them, and the tooltip runs last. Clicks and keys then read what the
 * last frame left.
 */
package vellenix.client;

import com.google.gson.JsonElement;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

import vellenix.aspect.Aspect;
import vellenix.config.TCConfig;
import vellenix.content.TCSounds;
import vellenix.research.ResearchBookNavigation;
import vellenix.research.ResearchPage;

import thaumcraft.api.client.ClientAspectViews;
import thaumcraft.api.client.ResearchPageRenderers;

/**
 * The open book: two pages side by side, showing the entry the navigation is reading. Flowing
 * pages are laid out into sheets by BookFlow; every other page (recipes, full-page images) is
 * handed to the PageArtwork. Escape goes back to the research browser.
 */
public class ResearchReaderScreen extends Screen {
    /** Draws one page that is not flowing text. */
    @FunctionalInterface
    public interface PageArtwork {
        void draw(ResearchReaderScreen reader, GuiGraphics graphics, ResearchPage page, int side, int x, int y,
                int mouseX, int mouseY);
    }

    /**
     * The sheet holds the book at its top left, 256 by 181 texels, and the arrow cells from row
     * 184 down.
     */
    private static final ResourceLocation BOOK = ResourceLocation.parse("thaumcraft:textures/gui/gui_researchbook.png");
    /** The book: 16 pixels of margin, two 139-pixel pages 152 apart, 15 pixels of margin. */
    private static final int WIDTH = 322, HEIGHT = 220;
    /**
     * Side 0's text starts at left + 16 and side 1's at left + 168, both 14 pixels below top.
     */
    private static final int PAGE_X = 16, PAGE_Y = 14, PAGE_GAP = 152, TEXT_WIDTH = 139;
    /** BookFlow's sheet height; the first sheet is 25 pixels shorter, which the title takes. */
    private static final int SHEET_HEIGHT = 191, TITLE_HEIGHT = 25;
    /**
     * Each arrow cell is 12 by 8 on the sheet; kinds 0, 1 and 2 (previous, next, back) sit at u 0,
     * 12 and 24.
     */
    private static final int ARROW_WIDTH = 12, ARROW_HEIGHT = 8;
    private static final int TEXT_COLOR = 0x202020;

    /**
     * The browser this reader returns to; its opening identifies the book session checked on every
     * tick and click.
     */
    private final ResearchBrowserScreen tree;
    private final ResearchBookNavigation navigation;
    private final PageArtwork artwork;
    /**
     * Only the pages that amendments.visible returns are laid out.
     */
    private final BookAmendments.View amendments = new BookAmendments.View();

    /**
     * The book's top-left corner on screen, set in m_7856_; every page, arrow and hit test is
     * measured from it.
     */
    private int left;
    private int top;
    /** Raised before this screen hands over to the browser or a recipe viewer, so the session stays open. */
    private boolean transferring;
    private long cycle = System.currentTimeMillis();

    /** The laid-out entry and what it was laid out from; relaid whenever any of these change. */
    private BookFlow.Result flow;
    private List<ResearchPage> flowSource;
    private String flowResearch;
    private TCConfig.BookEmphasisMode flowEmphasis;
    private TCConfig.LegacyTextMode flowLegacy;
    /**
     * The knowledge revision recorded by the last relayout; m_86600_ compares it with
     * ClientKnowledge.revision() to notice new knowledge.
     */
    private long flowRevision = Long.MIN_VALUE;
    /** The renderers of the laid-out CUSTOM pages, made once a layout so their state lasts while shown. */
    private final Map<ResearchPage, Optional<ResearchPageRenderers.Renderer>> renderers = new IdentityHashMap<>();

    /** Set while drawing, acted on after: the tooltip drawn above everything and the click target under the mouse. */
    private Runnable tooltip;
    private Runnable hoveredClick;
    /**
     * Empty unless an item tooltip was set this frame; when set, it decides what showRecipes looks
     * up.
     */
    private ItemStack hoveredStack = ItemStack.f_41583_;

    public ResearchReaderScreen(ResearchBrowserScreen tree, ResearchBookNavigation navigation, PageArtwork artwork) {
        super(Component.m_237115_("item.thaumcraft.thaumonomicon"));
        // A null argument fails here rather than later while drawing.
        this.tree = Objects.requireNonNull(tree);
        this.navigation = Objects.requireNonNull(navigation);
        this.artwork = Objects.requireNonNull(artwork);
    }

    public ResearchBrowserScreen tree() { return tree; }

    public ResearchBookNavigation navigation() { return navigation; }

    /** The time every cycling choice on the pages follows; fixed for the length of one frame. */
    public long cycleMillis() { return cycle; }

    /** The line at the foot of a page, where recipe pages put their instability. */
    public int recipeFooterY() { return top + PAGE_Y + SHEET_HEIGHT - 9; }

    @Override
    protected void m_7856_() {
        // Integer centring: in a 427 by 240 area the book's corner is (52, 10).
        left = (f_96543_ - WIDTH) / 2;
        top = (f_96544_ - HEIGHT) / 2;
        // Cleared because an earlier hand-over may have raised it; once this screen shows again,
        // closing it must end the session.
        transferring = false;
        // The navigation's page list becomes this book's sheets, so its spreads and page turns
        // count sheets.
        navigation.pageLayout(this::sheets);
        // With no entry being read there is nothing to show, so the reader hands straight back to
        // the browser without laying out.
        if (navigation.reading().isEmpty()) {
            toBrowser();
            return;
        }
        relayout();
    }

    /** Lays the pages out again if anything they depend on changed since the last layout. */
    private List<ResearchPage> sheets(List<ResearchPage> pages) {
        // A navigation reading nothing lays out under the empty key.
        String research = navigation.reading().orElse("");
        var emphasis = TCConfig.CLIENT.bookEmphasisMode.get();
        var legacy = TCConfig.CLIENT.legacyTextMode.get();
        // Rebuilt only when the page list, the entry or either text setting differs; pages compare
        // by equals, so an equal list from a new call reuses the cached flow.
        if (flow == null || !pages.equals(flowSource) || !research.equals(flowResearch) || emphasis != flowEmphasis
                || legacy != flowLegacy) {
            // A snapshot, so later changes to the caller's list cannot affect the cache
            // comparison.
            flowSource = List.copyOf(pages);
            flowResearch = research;
            flowEmphasis = emphasis;
            flowLegacy = legacy;
            // A new layout drops the CUSTOM page renderers, so their state starts again for the
            // new pages.
            renderers.clear();
            // Inside the book's scope the font shapes Chinese text for the page (BookFontTypographyMixin).
            flow = BookTypography.inBook(() -> BookFlow.layout(f_96547_ != null ? f_96547_ : net.minecraft.client.Minecraft.m_91087_().f_91062_,
                    amendments.visible(pages), research, emphasis));
        }
        // The navigation gets the laid-out pages, one per sheet, instead of the pages it passed
        // in.
        return flow.pages();
    }

    /** Asks the navigation for its pages, which runs them through sheets(). */
    private void relayout() {
        // The result of visiblePages is unused; the call matters only because it runs sheets,
        // which refreshes flow.
        flowRevision = ClientKnowledge.revision();
        navigation.visiblePages();
    }

    @Override
    public void m_86600_() {
        // When the session is no longer active for the browser's opening, the book closes at the
        // next tick.
        if (!ClientBookSession.active(tree.opening())) {
            f_96541_.m_91152_(null);
            return;
        }
        // New knowledge can unlock pages or end the entry; the browser's refresh reads it.
        if (ClientKnowledge.revision() != flowRevision) {
            tree.refresh();
            if (navigation.reading().isEmpty()) {
                toBrowser();
                return;
            }
            relayout();
        } else if (TCConfig.CLIENT.bookEmphasisMode.get() != flowEmphasis
                || TCConfig.CLIENT.legacyTextMode.get() != flowLegacy) {
            // A changed emphasis or legacy text mode needs only a new layout; knowledge is
            // unchanged, so the browser is not refreshed.
            relayout();
        }
    }

    @Override
    public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The frame's clock and hover results are reset first, so what pages set while drawing
        // belongs to this frame only.
        cycle = System.currentTimeMillis();
        tooltip = null;
        hoveredClick = null;
        hoveredStack = ItemStack.f_41583_;
        m_280273_(graphics);
        // The colour is reset to white because LegacyGui's blits multiply by the current colour.
        graphics.m_280246_(1F, 1F, 1F, 1F);
        // The 256 by 181 texel book region is stretched to 322 by 220 pixels.
        LegacyGui.blit(graphics, BOOK, left, top, WIDTH, HEIGHT, 0F, 0F, 256, 181, 256, 256);
        if (flow != null) BookTypography.inBook(() -> {
            List<ResearchPage> pages = flow.pages();
            int spread = navigation.spread();
            // Sides 0 and 1 show pages spread and spread + 1; when the count is odd, the last
            // spread leaves the right page blank.
            for (int side = 0; side < 2; side++) {
                int index = spread + side;
                if (index < pages.size()) drawPage(graphics, pages.get(index), index, side, mouseX, mouseY, partialTick);
            }
            drawArrows(graphics, mouseX, mouseY, spread, pages.size());
        });
        // The tooltip runs after everything else, the parent's drawing included, so it lies on
        // top; only the last one set during the frame shows.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null) tooltip.run();
    }

    private void drawPage(GuiGraphics graphics, ResearchPage page, int index, int side, int mouseX, int mouseY,
            float partialTick) {
        int x = left + PAGE_X + side * PAGE_GAP;
        int y = top + PAGE_Y;
        // flow.sheets() runs parallel to flow.pages(); a null sheet marks a page that is not
        // flowing text.
        BookFlow.Sheet sheet = flow.sheets().get(index);
        Optional<ResearchPageRenderers.Renderer> renderer = renderer(page);
        // A registered renderer owns the whole page, and nothing else is drawn for it.
        if (renderer.isPresent()) {
            renderer.get().render(pageContext(side), graphics, mouseX, mouseY, partialTick);
            return;
        }
        if (sheet == null) {
            // Full-page images are this screen's own; every other page belongs to the artwork,
            // which is told the left page's corner and the side.
            if (page.type() == ResearchPage.Type.IMAGE) drawImage(graphics, page, x, y, SHEET_HEIGHT);
            // An IMAGE page still goes to the artwork after its image is drawn.
            artwork.draw(this, graphics, page, side, left + PAGE_X, y, mouseX, mouseY);
            return;
        }
        // Only the entry's first sheet carries the title, which is why that sheet is 25 pixels
        // shorter.
        if (index == 0) {
            Component title = Component.m_237115_("tc.research_name." + flowResearch);
            // Centred in the 139-pixel column; the rule below it spans x + 20 to x + 119.
            graphics.m_280614_(f_96547_, title, x + (TEXT_WIDTH - f_96547_.m_92852_(title)) / 2, y + 4, 0x505050, false);
            graphics.m_280509_(x + 20, y + 17, x + TEXT_WIDTH - 20, y + 18, 0x60505050);
            y += TITLE_HEIGHT;
        }
        for (BookFlow.Element element : sheet.elements()) {
            int elementY = y + element.y();
            // An element is either a text line or a widget; a widget is moved down by its top
            // padding and drawn at its content height.
            if (element.line() != null) {
                graphics.m_280649_(f_96547_, element.line(), x, elementY, TEXT_COLOR, false);
                if (inside(mouseX, mouseY, x, elementY, TEXT_WIDTH, element.height()))
                    hoverText(graphics, element, x, mouseX, mouseY);
            } else {
                drawWidget(graphics, element.widget(), x, elementY + element.topPad(), element.contentHeight(), mouseX, mouseY);
            }
        }
    }

    /**
     * The renderer a CUSTOM page names. A renderer nobody registered leaves the page to the
     * artwork, like any page the book cannot draw.
     */
    private Optional<ResearchPageRenderers.Renderer> renderer(ResearchPage page) {
        if (page.type() != ResearchPage.Type.CUSTOM) return Optional.empty();
        // computeIfAbsent also stores empty Optionals, so a page without a renderer is looked up
        // once per layout, not every frame.
        return renderers.computeIfAbsent(page, custom -> ResearchPageRenderers.create(
                ResourceLocation.parse(custom.properties().get("renderer").getAsString()), custom.properties()));
    }

    /** A whole page of the spread: the text column, the full sheet high. */
    private ResearchPageRenderers.Context pageContext(int side) {
        // The same bounds serve drawing and clicks, so a renderer's hit tests match what it drew.
        return new ResearchPageRenderers.Context(this, new ResearchPageRenderers.Bounds(left + PAGE_X + side * PAGE_GAP,
                top + PAGE_Y, TEXT_WIDTH, SHEET_HEIGHT));
    }

    /** The style under the mouse: its hover shows, and its book link becomes the click target. */
    private void hoverText(GuiGraphics graphics, BookFlow.Element element, int x, int mouseX, int mouseY) {
        // The style is found by horizontal offset into the line; the caller has already checked
        // that the mouse lies within the line's height.
        Style style = f_96547_.m_92865_().m_92338_(element.line(), mouseX - x);
        if (style == null) return;
        if (style.m_131186_() != null) tooltip = () -> graphics.m_280304_(f_96547_, style, mouseX, mouseY);
        ClickEvent click = style.m_131182_();
        // Only CHANGE_PAGE events whose value starts with BookComponents.LINK become click
        // targets, and the prefix is cut off before link parses the rest.
        if (click != null && click.m_130622_() == ClickEvent.Action.CHANGE_PAGE
                && click.m_130623_().startsWith(BookComponents.LINK))
            hoveredClick = () -> link(click.m_130623_().substring(BookComponents.LINK.length()));
    }

    private void drawWidget(GuiGraphics graphics, ResearchPage widget, int x, int y, int height, int mouseX, int mouseY) {
        switch (widget.type()) {
            // A divider is a one-pixel rule across the column, 10 pixels in from each side, at
            // half the widget's height.
            case DIVIDER -> graphics.m_280509_(x + 10, y + height / 2, x + TEXT_WIDTH - 10, y + height / 2 + 1, 0x60505050);
            case ITEM -> {
                // An ITEM widget carrying research_links draws research icons instead of items.
                if (widget.properties().has("research_links")) drawResearchLinks(graphics, widget, x, y, height, mouseX, mouseY);
                else drawItems(graphics, widget, x, y, height, mouseX, mouseY);
            }
            // Every other widget type is drawn as an image, cut off at its content height.
            default -> drawImage(graphics, widget, x, y, height);
        }
    }

    /** A row of items, centred, each scaled to the widget's height. */
    private void drawItems(GuiGraphics graphics, ResearchPage widget, int x, int y, int size, int mouseX, int mouseY) {
        List<ItemStack> stacks = new ArrayList<>();
        if (widget.properties().has("items"))
            for (JsonElement item : widget.properties().getAsJsonArray("items")) stacks.add(BookComponents.item(item));
        // Three 16-pixel items start at x + 45; a row wider than 139 starts left of x, so ten
        // 16-pixel items start at x - 10.
        int start = x + (TEXT_WIDTH - stacks.size() * size) / 2;
        for (int i = 0; i < stacks.size(); i++) {
            ItemStack stack = stacks.get(i);
            int itemX = start + i * size;
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(itemX, y, 0F);
            // Items draw at 16 pixels, so the pose is scaled by size / 16 between a push and a pop
            // that keep the scale off later drawing.
            graphics.m_280168_().m_85841_(size / 16F, size / 16F, 1F);
            graphics.m_280480_(stack, 0, 0);
            graphics.m_280168_().m_85849_();
            if (!stack.m_41619_() && inside(mouseX, mouseY, itemX, y, size, size)) itemTooltip(graphics, stack, mouseX, mouseY);
        }
    }

    /** Research icons, each a link to its entry, with the research name as tooltip. */
    private void drawResearchLinks(GuiGraphics graphics, ResearchPage widget, int x, int y, int size, int mouseX, int mouseY) {
        var keys = widget.properties().getAsJsonArray("research_links");
        int start = x + (TEXT_WIDTH - keys.size() * size) / 2;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i).getAsString();
            int iconX = start + i * size;
            // A hidden research is drawn at 0.5 instead of 1, named "???", and gets no click
            // target.
            boolean hidden = BookComponents.hidden(key);
            ResearchLinkIcons.draw(graphics, key, iconX, y, size, hidden ? .5F : 1F);
            if (!inside(mouseX, mouseY, iconX, y, size, size)) continue;
            Component name = hidden ? Component.m_237113_("???") : Component.m_237115_("tc.research_name." + key);
            tooltip = () -> graphics.m_280557_(f_96547_, name, mouseX, mouseY);
            if (!hidden) hoveredClick = () -> follow(key, "");
        }
    }

    /** An image region of a 256-pixel sheet, at most a page wide; u, v, width and height come from the page. */
    private void drawImage(GuiGraphics graphics, ResearchPage page, int x, int y, int maxHeight) {
        // A page without an image draws nothing.
        if (page.image().isEmpty()) return;
        int width = BookFlow.number(page, "width", 64);
        int height = BookFlow.number(page, "height", 64);
        // The image is never wider than the column: width 200 at page scale 1 gives scale 0.695,
        // drawn 139 wide and round(44.48) = 44 high.
        float scale = Math.min(BookFlow.scale(page), (float) TEXT_WIDTH / width);
        int drawnWidth = Math.round(width * scale);
        int drawnHeight = Math.min(maxHeight, Math.round(height * scale));
        graphics.m_280246_(1F, 1F, 1F, 1F);
        // The source height follows the clipped drawn height, so a tall image is cut off at the
        // bottom rather than squashed: height 300 at scale 1 in a 191-pixel sheet reads and draws
        // only its top 191 rows.
        LegacyGui.blit(graphics, ResourceLocation.parse(page.image().get()), x + (TEXT_WIDTH - drawnWidth) / 2, y,
                drawnWidth, drawnHeight, BookFlow.number(page, "u", 0), BookFlow.number(page, "v", 0), width,
                Math.round(drawnHeight / scale), 256, 256);
    }

    /** Page-turn arrows in the bottom corners, and the way back along followed links at the top. */
    private void drawArrows(GuiGraphics graphics, int mouseX, int mouseY, int spread, int pages) {
        if (spread > 0) arrow(graphics, previousX(), arrowY(), 0, mouseX, mouseY);
        // spread counts pages, two per spread: with 5 pages the next arrow shows at spreads 0 and
        // 2 (2 + 2 < 5) but not at 4.
        if (spread + 2 < pages) arrow(graphics, nextX(), arrowY(), 1, mouseX, mouseY);
        if (navigation.hasHistory()) arrow(graphics, backX(), top + 2, 2, mouseX, mouseY);
    }

    private void arrow(GuiGraphics graphics, int x, int y, int kind, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, x, y, ARROW_WIDTH, ARROW_HEIGHT);
        // The arrow cells sit under the book on its sheet, hovered ones 8 pixels lower.
        LegacyGui.blit(graphics, BOOK, x, y, kind * ARROW_WIDTH, 184 + (hover ? ARROW_HEIGHT : 0), ARROW_WIDTH, ARROW_HEIGHT);
    }

    /**
     * For a 322 by 220 book: previous at left + 16, next at left + 294, back at left + 155 on top
     * + 2, and the page arrows on top + 208; drawing and clicks use the same positions.
     */
    private int previousX() { return left + PAGE_X; }
    private int nextX() { return left + WIDTH - PAGE_X - ARROW_WIDTH; }
    private int backX() { return left + (WIDTH - ARROW_WIDTH) / 2; }
    private int arrowY() { return top + HEIGHT - ARROW_HEIGHT - 4; }

    /**
     * Half-open on the right and bottom edges, so two touching boxes never both contain the mouse.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public void itemTooltip(GuiGraphics graphics, ItemStack stack, int mouseX, int mouseY) {
        // Also records the stack, which showRecipes then looks up instead of the entry.
        hoveredStack = stack;
        tooltip = () -> graphics.m_280153_(f_96547_, stack, mouseX, mouseY);
    }

    public void ingredientTooltip(GuiGraphics graphics, ItemStack stack, int x, int y, int mouseX, int mouseY) {
        ingredientTooltip(graphics, stack, x, y, 16, mouseX, mouseY);
    }

    /** An ingredient slot is lit under the mouse; a click on it follows the research documenting the item. */
    public void ingredientTooltip(GuiGraphics graphics, ItemStack stack, int x, int y, int size, int mouseX, int mouseY) {
        // A translucent white highlight over the slot, drawn at once; the tooltip itself waits for
        // the end of the frame.
        graphics.m_280509_(x, y, x + size, y + size, 0x40ffffff);
        itemTooltip(graphics, stack, mouseX, mouseY);
        String research = BookComponents.firstResearch(stack);
        // An item that leads to no research leaves any click target set earlier in the frame in
        // place.
        if (!research.isEmpty()) hoveredClick = () -> follow(research, "");
    }

    /** The aspect's name, and its description once the player knows the aspect. */
    public void aspectTooltip(GuiGraphics graphics, Aspect aspect, int mouseX, int mouseY) {
        var view = ClientAspectViews.view(aspect);
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(view.displayName()).m_130938_(style -> style.m_178520_(view.color())));
        // Without a knowledge snapshot the aspect counts as unknown, so only its name shows, in
        // its colour.
        boolean known = ClientKnowledge.displaySnapshot().map(knowledge -> knowledge.knows(aspect)).orElse(false);
        if (known) lines.add(Component.m_237115_(view.descriptionKey()).m_130940_(ChatFormatting.GRAY));
        tooltip = () -> graphics.m_280666_(f_96547_, lines, mouseX, mouseY);
    }

    public void structureTooltip(GuiGraphics graphics, Component text, int mouseX, int mouseY) {
        tooltip = () -> graphics.m_280557_(f_96547_, text, mouseX, mouseY);
    }

    /** Opens another entry as a followed link, so the back arrow returns here. */
    public boolean follow(String key) {
        return follow(key, "");
    }

    /**
     * A readable entry opens at the page holding target (an anchor id), or its first page. An
     * entry that cannot be read yet is requested, as from the browser; one that can only be
     * located is shown in the browser.
     */
    private boolean follow(String key, String target) {
        if (navigation.open(key, true)) {
            // The new entry must be laid out before the anchor lookup, since anchors come from the
            // new entry's flow.
            relayout();
            // An empty or unknown target leaves the page where open put it.
            Integer page = target.isEmpty() ? null : flow.anchors().get(target);
            if (page != null) navigation.goPage(page);
            pageSound();
            return true;
        }
        // Only an entry that cannot be opened is requested, and only a refused request leads to
        // locating it in the browser.
        if (tree.requestFromLink(key)) return true;
        if (navigation.focusExternal(key)) {
            toBrowser();
            return true;
        }
        return false;
    }

    /** A book link, "research/KEY#TARGET" with both parts form-encoded; aspect links only explain themselves by hover. */
    private void link(String path) {
        // Any other path, such as an aspect link, is ignored here.
        if (!path.startsWith("research/")) return;
        String reference = path.substring("research/".length());
        // "research/abc#d" gives key uncode("abc") and target uncode("d"); "research/abc" gives an
        // empty target; only the first # splits.
        int hash = reference.indexOf('#');
        String key = BookComponents.uncode(hash < 0 ? reference : reference.substring(0, hash));
        String target = hash < 0 ? "" : BookComponents.uncode(reference.substring(hash + 1));
        follow(key, target);
    }

    /** Back along the followed links, or to the browser when there is nothing to go back to. */
    public void returnPrevious() {
        // A successful step back changes the entry, so it is laid out again.
        if (navigation.backLink()) {
            relayout();
            pageSound();
        } else {
            toBrowser();
        }
    }

    private void toBrowser() {
        navigation.showBrowser();
        // Raised before the switch, since m_7861_ reads it to decide whether the session ends.
        transferring = true;
        f_96541_.m_91152_(tree);
    }

    private void turn(int direction) {
        // The sound plays only when the navigation actually moved, so turning past either end is
        // silent.
        if (navigation.turn(direction)) pageSound();
    }

    private void pageSound() {
        // Skipped when there is no client or no player.
        if (f_96541_ != null && f_96541_.f_91074_ != null) f_96541_.f_91074_.m_5496_(TCSounds.PAGE.get(), 1F, 1F);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // With the session gone, the click is refused without reaching the parent.
        if (!ClientBookSession.active(tree.opening())) return false;
        // The button is passed as a mouse input key, and the recipe lookup is tried before
        // anything on the pages.
        if (showRecipes(InputConstants.Type.MOUSE.m_84895_(button))) return true;
        // Pages drawn by a renderer take their clicks first, whatever the button.
        for (int side = 0; flow != null && side < 2; side++) {
            int index = navigation.spread() + side;
            if (index >= flow.pages().size()) break;
            Optional<ResearchPageRenderers.Renderer> renderer = renderer(flow.pages().get(index));
            if (renderer.isPresent() && renderer.get().mouseClicked(pageContext(side), mouseX, mouseY, button)) return true;
        }
        // Only button 0 turns pages, follows links or goes back; other buttons go to the parent.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        int pages = flow == null ? 0 : flow.pages().size();
        // The hit tests repeat the drawing conditions, so a hidden arrow cannot be clicked.
        if (navigation.spread() > 0 && inside(mouseX, mouseY, previousX(), arrowY(), ARROW_WIDTH, ARROW_HEIGHT)) {
            turn(-1);
            return true;
        }
        if (navigation.spread() + 2 < pages && inside(mouseX, mouseY, nextX(), arrowY(), ARROW_WIDTH, ARROW_HEIGHT)) {
            turn(1);
            return true;
        }
        if (navigation.hasHistory() && inside(mouseX, mouseY, backX(), top + 2, ARROW_WIDTH, ARROW_HEIGHT)) {
            returnPrevious();
            return true;
        }
        // hoveredClick comes from the last drawn frame; the arrows are tested first, so they win
        // where a link lies beneath one.
        if (hoveredClick != null) {
            hoveredClick.run();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The recipe viewer looks up the item under the mouse, or else the entry being read. Raised
     * around the call like the browser does, so a viewer taking the screen keeps the session.
     */
    private boolean showRecipes(InputConstants.Key key) {
        transferring = true;
        // The entry key is offered only when no stack is hovered; with a hovered stack the key is
        // empty and the stack decides.
        if (BookRecipeViewer.show(hoveredStack.m_41619_() ? navigation.reading().orElse("") : "", hoveredStack, key)) return true;
        // The viewer did not take the input, so this screen stays and closing it must again end
        // the session.
        transferring = false;
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        if (scroll == 0) return false;
        // Scrolling up (positive) turns back and scrolling down turns forward, one spread per
        // event whatever the amount.
        turn(scroll > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // The key goes to the recipe lookup first, so a key bound there wins over the page keys
        // below.
        if (showRecipes(InputConstants.m_84827_(key, scan))) return true;
        switch (key) {
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_PAGE_UP -> turn(-1);
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_PAGE_DOWN -> turn(1);
            case GLFW.GLFW_KEY_BACKSPACE -> returnPrevious();
            default -> {
                // The inventory key closes the whole book, as it does in the browser.
                if (f_96541_.f_91066_.f_92092_.m_90832_(key, scan)) {
                    f_96541_.m_91152_(null);
                    return true;
                }
                return super.m_7933_(key, scan, modifiers);
            }
        }
        // A handled page key is consumed even when turn does not move.
        return true;
    }

    /** Escape leaves the entry for the browser, which keeps the session. */
    @Override
    public void m_7379_() {
        toBrowser();
    }

    /** Leaving for anything but the browser or a recipe viewer ends the session. */
    @Override
    public void m_7861_() {
        // Detached first, so the navigation no longer queries this screen's sheets once it is
        // gone.
        navigation.pageLayout(null);
        // The navigation is remembered on every exit, whether or not the session ends.
        ClientBookSession.remember(navigation);
        if (!transferring) ClientBookSession.close(tree.opening());
    }
}
