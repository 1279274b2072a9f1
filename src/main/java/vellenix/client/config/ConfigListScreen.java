/*
 * Shows a paged, searchable list of buttons built from rows that a Rows source supplies, and each
 * button runs its row's open action. m_7856_ reloads the rows from the source on every run and
 * turns a thrown exception into an error message. It then creates one button for each 24-pixel
 * slot that fits, and refresh fills those slots from the filtered list for the current page. The
 * search box, the arrow buttons and the mouse wheel change query or page and then call refresh.
 * Rendering draws the title, the subtitle, the error or empty-state text and the page counter.
 */
package vellenix.client.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class ConfigListScreen extends Screen {
    /**
     * One list entry: title becomes the button label, detail becomes its tooltip and is also
     * searched, and open runs when the button is clicked.
     */
    record Row(Component title, Component detail, Runnable open) {}
    /**
     * Builds the rows and receives this screen, so row actions can call open on it; any Exception
     * thrown here is shown as the screen's error instead of rows.
     */
    interface Rows { List<Row> get(ConfigListScreen screen) throws Exception; }

    private final Screen parent;
    private final Component subtitle;
    private final Rows source;
    private List<Row> rows = List.of();
    private final List<Button> buttons = new ArrayList<>();
    private EditBox search;
    private Button previous;
    private Button next;
    private int page;
    private int pages;
    private String query = "";
    private Component error;

    ConfigListScreen(Screen parent, Component title, Component subtitle, Rows source) {
        super(title);
        this.parent = parent;
        this.subtitle = subtitle;
        this.source = source;
    }

    /**
     * The next screen is built only when a row is clicked, then handed to f_96541_.m_91152_, the
     * same call m_7379_ uses to return to parent.
     */
    void open(Supplier<Screen> screen) { f_96541_.m_91152_(screen.get()); }

    @Override
    protected void m_7856_() {
        try {
            // Rows are fetched again on every run of this method, so each rebuild re-reads the
            // source.
            rows = source.get(this);
            error = null;
        } catch (Exception e) {
            rows = List.of();
            error = ConfigPages.failure(e);
        }
        int w = Math.min(f_96543_ - 24, 420), x = (f_96543_ - w) / 2;
        // Old buttons are dropped because every widget is recreated here; buttons.size() is the
        // page size that refresh and the click handlers depend on.
        buttons.clear();
        search = m_142416_(new EditBox(f_96547_, x, 40, w, 18, SeriesConfigScreens.label("search")));
        search.m_257771_(SeriesConfigScreens.label("search"));
        search.m_94144_(query);
        // With no rows at all, for example after an error, there is nothing to search, so the box
        // is hidden.
        search.f_93624_ = !rows.isEmpty();
        // Slots fit between y=64 and the bottom bar, and there is at least one so the page
        // arithmetic never divides by zero. For a height of 240, (240-105)/24 = 5 buttons.
        int count = Math.max(1, (f_96544_ - 105) / 24);
        for (int i = 0; i < count; i++) {
            int index = i;
            // index is fixed per slot but resolved against the current page and filter at click
            // time, so one button opens different rows as the page or query changes.
            buttons.add(m_142416_(Button.m_253074_(Component.m_237119_(), b ->
                    filtered().get(page * buttons.size() + index).open().run())
                    .m_252987_(x, 64 + i * 24, w, 20).m_253136_()));
        }
        previous = m_142416_(Button.m_253074_(Component.m_237113_("<"),
                b -> changePage(-1)).m_252987_(x, f_96544_ - 29, 32, 20).m_253136_());
        next = m_142416_(Button.m_253074_(Component.m_237113_(">"),
                b -> changePage(1)).m_252987_(x + w - 32, f_96544_ - 29, 32, 20).m_253136_());
        m_142416_(Button.m_253074_(CommonComponents.f_130660_,
                b -> m_7379_()).m_252987_(f_96543_ / 2 - 44, f_96544_ - 29, 88, 20).m_253136_());
        // The listener is attached after the stored query is restored, so restoring it does not
        // run this code and reset page.
        search.m_94151_(value -> {
            query = value;
            page = 0;
            refresh();
        });
        refresh();
    }

    private List<Row> filtered() {
        // A blank query returns the unfiltered list itself.
        if (query.isBlank()) return rows;
        // Case-insensitive substring match on title plus detail: a query of " Spawn " matches a
        // row whose detail contains "spawnRate".
        String needle = query.strip().toLowerCase(Locale.ROOT);
        return rows.stream().filter(row -> (row.title().getString() + " " + row.detail().getString())
                .toLowerCase(Locale.ROOT).contains(needle)).toList();
    }

    private void refresh() {
        List<Row> found = filtered();
        // Ceiling division, with at least one page even when nothing matches: 11 rows and 5
        // buttons give (11+4)/5 = 3 pages.
        pages = Math.max(1, (found.size() + buttons.size() - 1) / buttons.size());
        // Clamping keeps page valid after the filtered list shrinks, and it makes changePage stop
        // at either end.
        page = Math.max(0, Math.min(page, pages - 1));
        previous.f_93623_ = page > 0;
        next.f_93623_ = page + 1 < pages;
        previous.f_93624_ = next.f_93624_ = pages > 1;
        for (int i = 0; i < buttons.size(); i++) {
            Button b = buttons.get(i);
            int index = page * buttons.size() + i;
            // Slots past the end of the filtered list are hidden; on page 3 of 11 rows with 5
            // buttons, only index 10 is shown.
            b.f_93624_ = index < found.size();
            if (b.f_93624_) {
                Row row = found.get(index);
                b.m_93666_(row.title());
                b.m_257544_(Tooltip.m_257550_(row.detail()));
            }
        }
    }

    private void changePage(int offset) {
        page += offset;
        refresh();
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Scrolling down (negative delta) moves forward a page, and the event is consumed only
        // when there is more than one page.
        if (pages > 1 && delta != 0.0) {
            changePage(delta < 0.0 ? 1 : -1);
            return true;
        }
        return super.m_6050_(x, y, delta);
    }

    @Override
    public void m_86600_() { search.m_94120_(); }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        if (!rows.isEmpty()) g.m_280653_(f_96547_, subtitle, f_96543_ / 2, 24, 0xB8C5CF);
        // The first button is hidden exactly when the clamped page has no rows, which means the
        // filtered list is empty.
        if (error != null || !buttons.get(0).f_93624_) {
            Component message = error != null ? error :
                    SeriesConfigScreens.label(rows.isEmpty() ? "empty" : "no_matches");
            // The message is centred vertically when there are no rows at all, and otherwise
            // placed just below the search box.
            int y = rows.isEmpty() ? f_96544_ / 2 - 12 : 72;
            for (FormattedCharSequence line : f_96547_.m_92923_(message, Math.min(420, f_96543_ - 28))) {
                g.m_280364_(f_96547_, line, f_96543_ / 2, y,
                        error == null ? 0xCDD5DA : 0xFF9890);
                y += 10;
            }
        }
        // The counter is 1-based and drawn just right of the previous button.
        if (pages > 1) g.m_280488_(f_96547_, page + 1 + "/" + pages,
                previous.m_252754_() + 37, f_96544_ - 23, 0xFFFFFF);
        super.m_88315_(g, mx, my, dt);
    }
}
