/*
 * Lays research pages out onto fixed-height book pages. layout walks the pages in order. A page
 * that does not flow takes an index of its own. A run of flowing pages gathers its text in pending
 * and turns other parts into widget elements. flush wraps pending text to width 139 into line
 * elements, and add stacks elements by y, opening a new sheet on overflow. finish closes a run.
 * Anchor ids carried by marker runs are mapped to the index of the page their content lands on.
 */
package vellenix.client;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import vellenix.config.TCConfig;
import vellenix.research.ResearchPage;

public final class BookFlow {
    /**
     * Prefix of the style value that marker sets; runs carrying it count as anchors, not visible
     * text.
     */
    public static final String ANCHOR = "thaumcraft:book_anchor/";
    public static final int EMPHASIS_PURPLE = 0x5B1782;
    /**
     * Padding around ITEM widgets only; the top pad is dropped when the widget opens a sheet.
     */
    private static final int ITEM_TOP_PAD = 3;
    private static final int ITEM_BOTTOM_PAD = 4;
    private final Font font;
    private final TCConfig.BookEmphasisMode emphasisMode;

    /**
     * y is the offset within the sheet and height the full slot including padding. Each element
     * holds either a text line or a widget. Its anchors resolve to the page the element lands on.
     * The short constructor means no padding, with content filling the whole height.
     */
    public record Element(int y, int height, FormattedCharSequence line, ResearchPage widget,
                          Set<String> anchors, int topPad, int contentHeight) {
        public Element(int y, int height, FormattedCharSequence line, ResearchPage widget, Set<String> anchors) {
            this(y, height, line, widget, anchors, 0, height);
        }
    }

    public record Sheet(ResearchPage source, List<Element> elements) {
    }

    /**
     * sheets has entries only for indexes produced from flowing runs; anchors maps ids to indexes
     * in pages.
     */
    public record Result(List<ResearchPage> pages, Map<Integer, Sheet> sheets, Map<String, Integer> anchors) {
    }

    private final List<ResearchPage> pages = new ArrayList<>();
    private final Map<Integer, Sheet> sheets = new HashMap<>();
    private final Map<String, Integer> anchors = new HashMap<>();
    private final List<Element> elements = new ArrayList<>();
    /**
     * Text gathered since the last flush, not yet wrapped.
     */
    private MutableComponent pending = Component.m_237119_();
    /**
     * Anchor ids that have no visible line yet; they take the page index of the next element
     * placed or of finish.
     */
    private final Set<String> waitingAnchors = new LinkedHashSet<>();
    /**
     * First page of the current flowing run; every sheet in the run is listed under it in pages.
     */
    private ResearchPage owner;
    private int y;

    /**
     * A null mode falls back to BOLD.
     */
    private BookFlow(Font font, TCConfig.BookEmphasisMode emphasisMode) {
        this.font = font;
        this.emphasisMode = emphasisMode == null ? TCConfig.BookEmphasisMode.BOLD : emphasisMode;
    }

    /**
     * A zero-width space carrying ANCHOR + id lets an anchor ride inside text, take no visible
     * space and be found again on whichever wrapped line holds it.
     */
    public static Component marker(String id) {
        return Component.m_237113_("\u200b")
                .m_130948_(Style.f_131099_
                        .m_131150_(ResourceLocation.parse("thaumcraft:book_anchor"))
                        .m_131138_(ANCHOR + id));
    }

    public static Result layout(Font font, List<ResearchPage> source) {
        return layout(font, source, "", TCConfig.BookEmphasisMode.BOLD);
    }

    public static Result layout(Font font, List<ResearchPage> source, String research) {
        return layout(font, source, research, TCConfig.BookEmphasisMode.BOLD);
    }

    /**
     * One linkedResearch set is shared by the whole layout, so each research key is linked only at
     * its first mention across all pages. Text parts are decoded with DARK aspect colors. Other
     * parts flush the text first, stripping one trailing newline when an item follows, and become
     * widgets. Example: an ITEM of content height 16 takes 23 with topPad 3.
     */
    public static Result layout(Font font, List<ResearchPage> source, String research,
            TCConfig.BookEmphasisMode emphasisMode) {
        BookFlow flow = new BookFlow(font, emphasisMode);
        HashSet<String> linkedResearch = new HashSet<>();
        for (ResearchPage page : source) {
            if (page.pageBreak()) {
                flow.finish();
            }
            if (!page.flow()) {
                flow.finish();
                // The index is recorded before adding, so it equals this page's position.
                flow.anchors.put(page.id(), flow.pages.size());
                flow.pages.add(page);
                continue;
            }
            // Only the first page of a run is kept; later flowing pages in the same run fill its
            // sheets.
            if (flow.owner == null) {
                flow.owner = page;
            }
            flow.pending.m_7220_(marker(page.id()));
            for (ResearchPage part : BookAmendments.expand(page, research, linkedResearch)) {
                if (part.type() == ResearchPage.Type.TEXT || part.type() == ResearchPage.Type.TEXT_CONCEALED) {
                    flow.pending.m_7220_(marker(part.id())).m_7220_(BookComponents.decode(
                            part.component(), part.id() + "/text", AspectTextColorMode.DARK, linkedResearch));
                } else {
                    boolean item = part.type() == ResearchPage.Type.ITEM;
                    flow.flush(item);
                    int content = height(part, font.f_92714_);
                    int topPad = item ? ITEM_TOP_PAD : 0;
                    int bottomPad = item ? ITEM_BOTTOM_PAD : 0;
                    flow.add(new Element(0, content + topPad + bottomPad, null, part, Set.of(part.id()),
                            topPad, content));
                }
            }
        }
        flow.finish();
        return new Result(List.copyOf(flow.pages), Map.copyOf(flow.sheets), Map.copyOf(flow.anchors));
    }

    public static int number(ResearchPage page, String field, int fallback) {
        JsonObject p = page.properties();
        return p.has(field) ? p.get(field).getAsInt() : fallback;
    }

    public static float scale(ResearchPage page) {
        JsonObject p = page.properties();
        return p.has("scale") ? p.get("scale").getAsFloat() : 1f;
    }

    /**
     * DIVIDER takes one line. ITEM takes min(139 / count, size default 16), where count is the
     * number of research_links or items: 4 items gives min(34, 16) = 16. Images take height ×
     * min(scale, 139 / width): width 278, height 100 and scale 1 give 50. The result is at least
     * 1, plus 12 for a gif.
     */
    private static int height(ResearchPage page, int lineHeight) {
        if (page.type() == ResearchPage.Type.DIVIDER) return lineHeight;
        int count = page.properties().has("research_links")
                ? page.properties().getAsJsonArray("research_links").size()
                : page.properties().has("items") ? page.properties().getAsJsonArray("items").size() : 1;
        int value = page.type() == ResearchPage.Type.ITEM
                ? Math.min(139 / Math.max(1, count), number(page, "size", 16))
                : Math.round(number(page, "height", 64) * Math.min(scale(page),
                        139.0F / number(page, "width", 64)));
        return Math.max(1, value) + (gif(page) ? 12 : 0);
    }

    public static boolean gif(ResearchPage page) {
        return page.image().map(s -> s.endsWith(".gif")).orElse(false);
    }

    /**
     * Other modes return the source unchanged. In COLOR mode it is rebuilt run by run. Runs where
     * m_131154_ holds get m_131136_(false), and they take EMPHASIS_PURPLE when m_131182_ is null
     * and m_131135_ is absent or zero.
     */
    public static Component applyEmphasis(Component source, TCConfig.BookEmphasisMode mode) {
        if (mode != TCConfig.BookEmphasisMode.COLOR) {
            return source;
        }
        MutableComponent out = Component.m_237119_();
        source.m_7451_((style, text) -> {
            Style effective = style;
            if (effective.m_131154_()) {
                effective = effective.m_131136_(false);
                if (effective.m_131182_() == null
                        && (effective.m_131135_() == null || effective.m_131135_().m_131265_() == 0)) {
                    effective = effective.m_178520_(EMPHASIS_PURPLE);
                }
            }
            out.m_7220_(Component.m_237113_(text).m_130948_(effective));
            return java.util.Optional.empty();
        }, Style.f_131099_);
        return out;
    }

    /**
     * Removes one '\n' from the last run that is not an anchor, keeping any anchor runs after it.
     * Example: ["Text\n", marker] becomes ["Text", marker]. If that run has no final newline, or
     * every run is an anchor, the source comes back unchanged.
     */
    private static Component stripOneTrailingNewline(Component source) {
        record Run(String text, Style style, boolean anchor) {
        }
        ArrayList<Run> runs = new ArrayList<>();
        source.m_7451_((style, text) -> {
            if (text.isEmpty()) return java.util.Optional.empty();
            String ins = style.m_131189_();
            boolean anchor = ins != null && ins.startsWith(ANCHOR);
            runs.add(new Run(text, style, anchor));
            return java.util.Optional.empty();
        }, Style.f_131099_);
        int target = -1;
        for (int i = runs.size() - 1; i >= 0; i--) {
            if (!runs.get(i).anchor()) {
                target = i;
                break;
            }
        }
        if (target < 0 || !runs.get(target).text().endsWith("\n")) {
            return source;
        }
        MutableComponent out = Component.m_237119_();
        for (int i = 0; i < runs.size(); i++) {
            Run r = runs.get(i);
            String t = i == target ? r.text().substring(0, r.text().length() - 1) : r.text();
            if (!t.isEmpty()) {
                out.m_7220_(Component.m_237113_(t).m_130948_(r.style()));
            }
        }
        return out;
    }

    /**
     * Text made only of zero-width spaces adds no lines; its anchors wait for the next element
     * instead. Otherwise each wrapped line becomes one element carrying the anchors found on it.
     */
    private void flush(boolean beforeItem) {
        if (pending.m_7360_().isEmpty()) return;
        Component prepared = applyEmphasis(BookTypography.normalizeForBook(pending), emphasisMode);
        if (beforeItem) {
            prepared = stripOneTrailingNewline(prepared);
        }
        String visibleText = prepared.getString().replace("\u200b", "");
        if (visibleText.isEmpty()) {
            prepared.m_7451_((style, text) -> {
                String ins = style.m_131189_();
                if (ins != null && ins.startsWith(ANCHOR)) waitingAnchors.add(ins.substring(ANCHOR.length()));
                return java.util.Optional.empty();
            }, Style.f_131099_);
            pending = Component.m_237119_();
            return;
        }
        List<FormattedCharSequence> lines = Language.m_128107_().m_128112_(
                BookLineWrapping.split(font.m_92865_(), prepared, 139));
        // An anchor-only last line is deferred to the next element unless the text ended with a line break.
        boolean trailingBreak = visibleText.endsWith("\n");
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            // A one-slot array, so the visitor lambda can record that a non-anchor character was
            // seen.
            boolean[] visible = {false};
            line.m_13731_((offset, style, code) -> {
                String tag = style.m_131189_();
                if (tag != null && tag.startsWith(ANCHOR)) ids.add(tag.substring(ANCHOR.length()));
                else visible[0] = true;
                return true;
            });
            if (!visible[0] && !ids.isEmpty() && i == lines.size() - 1 && !trailingBreak) waitingAnchors.addAll(ids);
            else add(new Element(0, font.f_92714_, line, null, ids));
        }
        pending = Component.m_237119_();
    }

    /**
     * The limit is 166 before any page exists and 191 afterwards. An element overflows only if the
     * sheet already holds something, so an oversized element on an empty sheet is clamped instead.
     * Example: y 180 with a 23-high item gives 203 > 191, so a new sheet starts and the top pad is
     * dropped, leaving height 20 at y 0. putIfAbsent keeps the first page seen for each anchor.
     */
    private void add(Element element) {
        int limit = pages.isEmpty() ? 166 : 191;
        int topPad = element.topPad();
        int height = element.height();
        if (elements.isEmpty() && topPad > 0) {
            height -= topPad;
            topPad = 0;
        }
        if (y + height > limit && !elements.isEmpty()) {
            sheet();
            limit = 191;
            if (topPad > 0) {
                height -= topPad;
                topPad = 0;
            }
        }
        height = Math.min(height, limit);
        int contentHeight = Math.min(element.contentHeight(), Math.max(1, height - topPad));
        for (String id : waitingAnchors) anchors.putIfAbsent(id, pages.size());
        waitingAnchors.clear();
        for (String id : element.anchors()) anchors.putIfAbsent(id, pages.size());
        elements.add(new Element(y, height, element.line(), element.widget(), element.anchors(),
                topPad, contentHeight));
        y += height;
    }

    /**
     * Without an owner nothing is emitted and the elements stay in place. The sheet's index is the
     * position where owner is added.
     */
    private void sheet() {
        if (owner == null) return;
        int index = pages.size();
        pages.add(owner);
        sheets.put(index, new Sheet(owner, List.copyOf(elements)));
        elements.clear();
        y = 0;
    }

    /**
     * Waiting anchors resolve to the index the closing sheet will take. A sheet is also emitted
     * when owner has no page yet, so a run with no elements still gets a page for its anchors.
     */
    private void finish() {
        flush(false);
        if (owner != null) {
            for (String id : waitingAnchors) anchors.putIfAbsent(id, pages.size());
            waitingAnchors.clear();
            if (!elements.isEmpty()) {
                sheet();
            } else if (!pages.contains(owner)) {
                sheet();
            }
            owner = null;
        }
        y = 0;
    }
}
