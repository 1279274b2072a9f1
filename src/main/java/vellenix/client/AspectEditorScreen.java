/*
 * Runs a client-side editor for per-target aspect values, drawn on a fixed 800×600 canvas that is
 * scaled and centred in the window. The left panel lists targets filtered by search text and
 * status; the upper right pages through the aspect catalog; the lower right shows the selected
 * target's aspects. Edits become drafts in EditorViewModel under the key from key(), and save()
 * sends every draft to the server in framed AspectEditorSave packets tagged with token; result()
 * clears the drafts when the server reports success. Each render rebuilds the clicks and cells hit
 * lists that the mouse and key handlers then read. A pending hold-and-type edit must go through
 * commit() before the selection, tag or target changes.
 */
package vellenix.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;

import org.lwjgl.glfw.GLFW;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorAspectLayout;
import vellenix.aspect.editor.EditorNavigation;
import vellenix.aspect.editor.EditorUpload;
import vellenix.network.AspectEditorOpen;
import vellenix.network.AspectEditorResult;
import vellenix.network.AspectEditorSave;
import vellenix.network.TCNetwork;

import thaumcraft.api.aspects.AspectViews;

public class AspectEditorScreen extends Screen {
    /**
     * Every layout coordinate below is in this canvas space. Input handlers map raw positions into
     * it as (raw - ox) / scale.
     */
    private static final int W = 800, H = 600;
    /**
     * Indexed by the status from model.view(target).status(); filter cycles through these indices,
     * and index 3 is the status that Shift-cycling looks for.
     */
    private static final String[] STATES = {"已定义", "由标签定义", "由配方定义", "未定义", "由高级要素推导定义"};
    /**
     * Parallel to STATES: the list-row background for each status index.
     */
    private static final int[] COLORS = {-1723830203, -1724030066, -1718847172, -1720041144, -1714324956};
    /**
     * Indexed by sort, which advances modulo 6, so this array must keep six entries.
     */
    private static final String[] MODES = {"原版顺序", "原版倒序", "按阶数升序", "按阶数降序", "按阶数分类", "按阶数分类·倒序"};

    /**
     * Hit test is half-open: Click(10, 10, 20, 20) covers x from 10 up to but not including 30.
     */
    private record Click(int x, int y, int w, int h, Runnable action) {
        boolean hit(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
    /**
     * The 44×23 hit box matches the background rectangle that drawAspect paints.
     */
    private record Cell(Aspect aspect, int x, int y) {
        boolean hit(double mx, double my) { return mx >= x && mx < x + 44 && my >= y && my < y + 23; }
    }

    /**
     * Ties this screen to one server session; result() ignores packets whose token differs.
     */
    private final UUID token;
    private final EditorViewModel model = new EditorViewModel();
    /**
     * Both lists are cleared and refilled by every render, so clicks and scrolls are tested
     * against the previous frame's layout.
     */
    private final List<Click> clicks = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();
    /**
     * Current search and filter result that the browser draws and keyboard cycling walks.
     */
    private List<EditorViewModel.Target> filtered = List.of();
    private EditorViewModel.Target selected;
    private EditorViewModel.Target hovered;
    private EditBox search, name;
    private String defaultName;
    private String tag;
    private String message = "";
    /**
     * Hold-and-type state: holdKey and holdBase snapshot the draft key and values at the moment of
     * the press, and commit() writes holdValue against that snapshot.
     */
    private String holdAspect, holdKey;
    private Map<String, Integer> holdBase;
    /**
     * filter -1 shows every status; the page fields are clamped again while drawing.
     */
    private int filter = -1, sort, aspectPage, valuePage;
    /**
     * dataVersion starts at -1 so the first tick with ready data always invalidates and refreshes.
     */
    private int row, tagRow, dataVersion = -1, ticks;
    /**
     * Tick countdown that debounces refiltering while the user types in the search box.
     */
    private int queryDelay;
    private int holdValue;
    private boolean typed, icons, tagOpen, saving, help;
    private double scale = 1;
    /**
     * ox and oy are the canvas offset in the window; mx and my are the cursor in canvas
     * coordinates.
     */
    private double ox, oy, mx, my;
    private boolean draggingBrowser;
    /**
     * Distance from the grab point to the thumb top, kept constant during a scrollbar drag.
     */
    private double browserDragOffset;

    public AspectEditorScreen(AspectEditorOpen p) {
        super(Component.m_237113_("要素编辑器"));
        this.token = p.token();
        this.defaultName = p.defaultName();
    }

    /**
     * Replaces the current screen with a new editor for this session.
     */
    public static void open(AspectEditorOpen packet) { Minecraft.m_91087_().m_91152_(new AspectEditorScreen(packet)); }

    /**
     * Acts only if the open screen is an editor with the matching token; otherwise, with a player
     * present, it shows the message in chat. On success the drafts are dropped, cached views are
     * invalidated, the name field is emptied and its hint becomes the next default name.
     */
    public static void result(AspectEditorResult packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof AspectEditorScreen screen && screen.token.equals(packet.token())) {
            screen.saving = false;
            screen.message = packet.message();
            if (packet.success()) {
                screen.model.drafts.clear();
                screen.model.invalidate();
                screen.defaultName = packet.nextName();
                screen.name.m_94144_("");
                screen.name.m_257771_(Component.m_237113_(screen.defaultName));
                screen.refresh();
            }
        } else if (mc.f_91074_ != null) mc.f_91074_.m_213846_(Component.m_237113_(packet.message()));
    }

    /**
     * Fits the canvas into the window less a 4-pixel margin on each side. For a 1000×700 window,
     * scale = min(992/800, 692/600) ≈ 1.153, giving ox ≈ 38.8 and oy ≈ 4. Both edit boxes are
     * rebuilt here, so the text they held is read first and restored.
     */
    @Override protected void m_7856_() {
        String query = search == null ? "" : search.m_94155_(), pack = name == null ? "" : name.m_94155_();
        scale = Math.min((f_96543_ - 8.0) / W, (f_96544_ - 8.0) / H);
        ox = (f_96543_ - W * scale) / 2;
        oy = (f_96544_ - H * scale) / 2;
        search = new EditBox(f_96547_, 18, 49, 270, 18, Component.m_237113_("搜索物品、方块、实体"));
        search.m_94199_(160); search.m_94182_(false); search.m_94144_(query);
        // Typing only resets scrolling and schedules a refresh four ticks later instead of
        // refiltering on every keystroke.
        search.m_257771_(Component.m_237113_("搜索物品 / 方块 / 实体")); search.m_94151_(s -> { queryDelay = 4; row = 0; draggingBrowser = false; }); m_142416_(search);
        name = new EditBox(f_96547_, 83, 576, 108, 18, Component.m_237113_("修改说明"));
        name.m_94199_(64); name.m_94182_(false); name.m_94144_(pack);
        name.m_257771_(Component.m_237113_(defaultName)); m_142416_(name);
        refresh();
    }

    private boolean textFocus() { return search.m_93696_() || name.m_93696_(); }

    /**
     * Empty map when nothing is selected; otherwise the model's values for the target or its
     * chosen tag.
     */
    private Map<String, Integer> values() { return selected == null ? Map.of() : model.values(selected, tag); }
    /**
     * With a tag chosen, the key is kind + "_tag:" + tag, so kind "item" with tag "forge:ingots"
     * gives "item_tag:forge:ingots".
     */
    private String key() { return selected == null ? null : tag == null ? selected.key() : selected.kind() + "_tag:" + tag; }

    /**
     * Commits a pending hold first so its typed digits land on the old target, then resets the tag
     * choice, tag scroll and value page.
     */
    private void select(EditorViewModel.Target target) {
        commit();
        selected = target;
        tag = null; tagOpen = false; tagRow = 0; valuePage = 0;
    }

    /**
     * Items match through the JEI search function when it returns a set, or by id substring when
     * it is absent or threw. Other kinds match through EditorNavigation.matchesNonItem. With
     * filter ≥ 0 and server data not yet ready, nothing matches.
     */
    private void refresh() {
        if (search == null) return;
        String query = search.m_94155_().strip().toLowerCase(Locale.ROOT);
        Set<Item> jei = null;
        // An empty query skips the search entirely, because every target matches anyway.
        if (!query.isEmpty() && EditorSearch.search != null) {
            try { jei = EditorSearch.search.apply(query); }
            catch (RuntimeException error) { message = "JEI 搜索异常，暂按 ID 搜索"; }
        }
        List<EditorViewModel.Target> found = new ArrayList<>();
        for (EditorViewModel.Target target : model.targets) {
            boolean match = query.isEmpty() || (target.kind().equals("item")
                ? jei != null ? jei.contains(target.stack().m_41720_()) : target.id().contains(query)
                : EditorNavigation.matchesNonItem(query, target.key(), target.name().getString()));
            if (match && (filter < 0 || ClientItemAspects.ready() && model.view(target).status() == filter)) found.add(target);
        }
        filtered = found;
        // Clamps the scroll position, since a smaller result set can lower maxRow.
        row = Math.max(0, Math.min(row, maxRow()));
    }
    private int columns() { return icons ? 8 : 1; }
    private int visibleRows() { return icons ? 13 : 19; }
    /**
     * Ceiling of entries over columns, minus the visible rows. 100 targets in icon mode give 13
     * rows, all visible, so 0; in list mode they give 100 - 19 = 81.
     */
    private int maxRow() { return Math.max(0, (filtered.size() + columns() - 1) / columns() - visibleRows()); }
    private int browserThumbHeight() { return EditorNavigation.thumbHeight(visibleRows(), maxRow(), 434); }
    /**
     * The thumb travels the 434-pixel track starting at y 105 in proportion to row / maxRow, and
     * sits at the top when there is nothing to scroll.
     */
    private int browserThumbY() { return 105 + (maxRow() == 0 ? 0 : (434 - browserThumbHeight()) * row / maxRow()); }
    private void dragBrowser(double y) { row = EditorNavigation.dragRow(y, browserDragOffset, 105, 434, browserThumbHeight(), maxRow()); }

    /**
     * Advances both edit boxes and fires the debounced refresh only on the tick the countdown
     * reaches zero. It also reloads views when ClientItemAspects reports a new data version.
     */
    @Override public void m_86600_() {
        super.m_86600_(); search.m_94120_(); name.m_94120_(); ticks++;
        if (queryDelay > 0 && --queryDelay == 0) refresh();
        if (ClientItemAspects.ready() && dataVersion != ClientItemAspects.version()) {
            dataVersion = ClientItemAspects.version(); model.invalidate(); refresh();
        }
    }

    private void button(GuiGraphics g, int x, int y, int w, int h, String text, Runnable action) { button(g, x, y, w, h, text, action, true); }

    /**
     * Draws and registers in one call; a disabled button is painted grey and never added to
     * clicks, so it cannot be clicked.
     */
    private void button(GuiGraphics g, int x, int y, int w, int h, String text, Runnable action, boolean enabled) {
        Click click = new Click(x, y, w, h, action);
        boolean over = click.hit(mx, my);
        g.m_280509_(x, y, x + w, y + h, enabled ? over ? -11312519 : -13418672 : -14209995);
        g.m_280653_(f_96547_, Component.m_237113_(text), x + w / 2, y + (h - 8) / 2, enabled ? -1775122 : -9537920);
        if (enabled) clicks.add(click);
    }

    /**
     * Text is trimmed to the given pixel width rather than wrapped.
     */
    private void text(GuiGraphics g, String value, int x, int y, int width, int color) {
        g.m_280056_(f_96547_, f_96547_.m_92834_(value, width), x, y, color, false);
    }

    /**
     * Recomputes the canvas cursor and empties the hit lists before drawing, then pushes a
     * translate-and-scale pose so everything below uses canvas coordinates. The pose is popped at
     * the very end.
     */
    @Override public void m_88315_(GuiGraphics graphics, int rawX, int rawY, float partialTick) {
        mx = (rawX - ox) / scale;
        my = (rawY - oy) / scale;
        clicks.clear(); cells.clear(); hovered = null; help = false;
        graphics.m_280509_(0, 0, f_96543_, f_96544_, -2013265920);
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_85837_(ox, oy, 0); graphics.m_280168_().m_85841_((float) scale, (float) scale, 1);
        graphics.m_280509_(0, 0, W, H, -266789595);
        graphics.m_280509_(10, 40, 296, 562, -14538701);
        graphics.m_280509_(304, 40, 790, 353, -14538701);
        graphics.m_280509_(304, 359, 790, 562, -14538701);
        text(graphics, "要素编辑器", 14, 15, 95, -1183499);
        button(graphics, 112, 9, 90, 20, "主手 / NBT", () -> { if (f_96541_.f_91074_ != null) { if (f_96541_.f_91074_.m_21205_().m_41619_()) message = "主手为空"; else select(EditorViewModel.held(f_96541_.f_91074_.m_21205_())); } });
        button(graphics, 208, 9, 84, 20, "撤销保存", () -> confirmCommand("撤销上次已保存的修改？", "thaumcraft aspecteditor undo"), !saving);
        // The status line prefers the saving notice, then the waiting-for-data notice, then the
        // last message.
        text(graphics, saving ? "正在保存并重载数据包…" : !ClientItemAspects.ready() ? "正在等待服务器要素数据…" : message, 310, 17, 470, -5390636);

        graphics.m_280509_(14, 45, 292, 71, -15657184);
        // Cycles -1, 0, 1, 2, 3, 4 and back to -1, resetting scroll because the result set
        // changes.
        button(graphics, 14, 77, 160, 21, filter < 0 ? "筛选：全部" : "筛选：" + STATES[filter],
            () -> { filter = filter == STATES.length - 1 ? -1 : filter + 1; row = 0; refresh(); });
        button(graphics, 180, 77, 112, 21, icons ? "浏览：图标" : "浏览：列表",
            () -> { icons = !icons; row = 0; });
        int step = icons ? 32 : 23;
        // Draws only the visible slice, from row × columns up to (row + visibleRows) × columns,
        // capped at the list size.
        for (int i = row * columns(); i < Math.min(filtered.size(), (row + visibleRows()) * columns()); i++) {
            EditorViewModel.Target target = filtered.get(i);
            int n = i - row * columns();
            // In icon mode, slot n = 9 sits at x = 14 + 1 × 34 = 48 and y = 105 + 1 × 32 = 137; in
            // list mode the x offset is always 14.
            int x = 14 + n % columns() * 34, y = 105 + n / columns() * step;
            int w = icons ? 30 : 272;
            Click click = new Click(x, y, w, step - 2, () -> select(target));
            // Rows are painted a neutral colour until server aspect data is ready.
            int color = ClientItemAspects.ready() ? COLORS[model.view(target).status()] : -13617340;
            graphics.m_280509_(x, y, x + w, y + step - 2, color);
            if (target == selected) { graphics.m_280509_(x, y, x + 2, y + step - 2, -1182982); graphics.m_280509_(x + w - 2, y, x + w, y + step - 2, -1182982); }
            EditorIcons.draw(graphics, target, x + (icons ? 7 : 3), y + (icons ? 6 : 2));
            if (!icons) text(graphics, (target.kind().equals("item") ? "" : "[" + target.typeLabel() + "] ") + target.name().getString(), x + 24, y + 7, 244, -1315341);
            // The last drawn row under the cursor becomes hovered, which drives the target
            // tooltip.
            clicks.add(click); if (click.hit(mx, my)) hovered = target;
        }
        text(graphics, filtered.size() + " 项 · 滚轮 / 拖动滚动条", 15, 547, 274, -5787200);
        graphics.m_280509_(288, 105, 295, 539, -15591392);
        graphics.m_280509_(288, browserThumbY(), 295, browserThumbY() + browserThumbHeight(), draggingBrowser ? -5718568 : -8877664);
        button(graphics, 312, 47, 228, 22, "排序：" + MODES[sort], () -> { sort = (sort + 1) % 6; aspectPage = 0; });
        // Catalog rows of up to 10 aspects, paged 10 rows at a time: 23 rows give 3 pages.
        List<List<Aspect>> rows = EditorAspectLayout.rows(TCAspects.catalog(), sort, 10);
        int pages = Math.max(1, (rows.size() + 9) / 10);
        // Re-clamped every frame because a sort change can shrink the page count.
        aspectPage = Math.min(aspectPage, pages - 1);
        button(graphics, 622, 47, 30, 22, "<", () -> aspectPage = Math.max(0, aspectPage - 1), aspectPage > 0);
        text(graphics, (aspectPage + 1) + " / " + pages, 665, 54, 70, -4602410);
        button(graphics, 748, 47, 30, 22, ">", () -> aspectPage = Math.min(pages - 1, aspectPage + 1), aspectPage + 1 < pages);
        Map<String, Integer> current = values();
        // The y offset uses r % 10 so every page starts at the top of the grid.
        for (int r = aspectPage * 10; r < Math.min(rows.size(), aspectPage * 10 + 10); r++) for (int c = 0; c < rows.get(r).size(); c++) drawAspect(graphics, rows.get(r).get(c), 312 + c * 46, 80 + r % 10 * 24, current);
        button(graphics, 679, 326, 99, 21, "⊘ 无要素", () -> clear(), editable());
        // Draws the "_empty" marker beside the no-aspects button.
        AspectTooltips.draw(graphics, f_96547_, new AspectTooltips.Cell("_empty", ""), 657, 329);

        if (selected != null) {
            EditorIcons.draw(graphics, selected, 313, 368);
            text(graphics, selected.name().getString(), 338, 367, 237, -1183498);
            text(graphics, selected.id(), 338, 382, 440, -6509634);
            button(graphics, 580, 364, 198, 22, tag == null ? "标签：未选择" : "#" + f_96547_.m_92834_(tag, 174), () -> tagOpen = !tagOpen, !saving && !selected.tags().isEmpty());
            button(graphics, 312, 399, 150, 20, "清空（X）", this::clear, editable());
            // Copies the computed values into a draft under the target's own key. This is offered
            // only with no tag selected and a status that canSolidify accepts.
            button(graphics, 470, 399, 189, 20, "固化当前计算结果", () -> { model.put(selected.key(), model.view(selected).values()); tag = null; refresh(); }, editable() && tag == null && EditorViewModel.canSolidify(model.view(selected).status()));
            // The restore command names the target's own key, or the tag key when a tag is being
            // edited.
            button(graphics, 664, 399, 114, 20, "恢复此目标", () -> confirmCommand("恢复该目标的存档覆盖？", "thaumcraft aspecteditor restore " + (tag == null ? selected.targetKey() : key())), editable());
            // The aspects the current values contain, listed in catalog order.
            List<Aspect> owned = TCAspects.catalog().all().stream().filter(a -> current.containsKey(a.tag())).toList();
            // Pages hold 50 aspects as 10 columns by 5 rows: 51 aspects give 2 pages.
            int ownedPages = Math.max(1, (owned.size() + 49) / 50);
            valuePage = Math.min(valuePage, ownedPages - 1);
            // i % 10 picks the column and i / 10 % 5 the row within the page.
            for (int i = valuePage * 50; i < Math.min(owned.size(), valuePage * 50 + 50); i++) drawAspect(graphics, owned.get(i), 312 + i % 10 * 46, 425 + i / 10 % 5 * 24, current);
            if (current.isEmpty()) { AspectTooltips.draw(graphics, f_96547_, new AspectTooltips.Cell("_empty", ""), 318, 432); text(graphics, "无要素", 342, 438, 220, -5984065); }
            // An unsaved marker appears only when a draft exists under the current key.
            text(graphics, (tag == null ? STATES[model.view(selected).status()] : "编辑标签 #" + tag) + (model.drafts.containsKey(key()) ? " · 未保存" : ""), 312, 550, 338, -4996911);
            text(graphics, "查看来源", 610, 550, 78, -4793089);
            if (ownedPages > 1) {
                button(graphics, 700, 545, 28, 15, "<", () -> valuePage = Math.max(0, valuePage - 1));
                button(graphics, 749, 545, 28, 15, ">", () -> valuePage = Math.min(ownedPages - 1, valuePage + 1));
            }
        } else text(graphics, "从左侧选择物品、技术性方块或实体", 322, 378, 440, -4799791);

        graphics.m_280509_(10, 568, 790, 596, -14341064);
        text(graphics, "修改说明", 16, 580, 65, -3484705);
        graphics.m_280509_(80, 573, 193, 593, -15657184);
        // Copying is enabled with either drafts or a selection, because exportRows receives both.
        button(graphics, 197, 573, 106, 21, "复制 JSON", () -> copy(false), !model.drafts.isEmpty() || selected != null);
        button(graphics, 307, 573, 115, 21, "复制 KubeJS", () -> copy(true), !model.drafts.isEmpty() || selected != null);
        button(graphics, 427, 573, 115, 21, "粘贴 JSON", this::paste, !saving);
        button(graphics, 551, 573, 96, 21, "保存（" + model.drafts.size() + "）", this::save, !saving && ClientItemAspects.ready() && !model.drafts.isEmpty());
        button(graphics, 654, 573, 96, 21, "退出", this::m_7379_, !saving);
        // This button does nothing on click; the help tooltip is shown whenever the cursor is
        // inside its rectangle.
        button(graphics, 758, 573, 27, 21, "?", () -> {});
        help = mx >= 758 && mx < 785 && my >= 573 && my < 594;
        // Passes canvas coordinates, so the edit boxes draw and test hover in the same space.
        super.m_88315_(graphics, (int) mx, (int) my, partialTick);
        // The tag list is drawn after the widgets so it covers them.
        if (tagOpen && selected != null) renderTags(graphics);
        if (holdAspect != null && typed) text(graphics, "输入：" + holdValue + " · 松开左键生效", 312, 340, 330, -9849);
        // Only one tooltip shows per frame, in this order: sources (first 18), help, hovered
        // target, hovered aspect cell. The open tag list suppresses all but help.
        if (!tagOpen && selected != null && mx >= 607 && mx <= 694 && my >= 541 && my <= 564)
            tooltip(graphics, model.sources(selected).stream().limit(18).toList());
        else if (help) tooltip(graphics, List.of("管理员要素编辑器（物品 / 方块 / 实体 / 标签 / 主手 NBT）",
            "左键选中目标；标签按钮选择编辑目标。",
            "悬浮要素：滚轮 ±1，右键删除；直接按数字设置一位数。",
            "按住左键并输入数字：多位数，松开左键生效（0–10000）。",
            "Q W E A S D Z 对应 4 5 6 7 8 9 0；输入框有焦点时不触发。",
            "X：明确清空；⊘：明确无要素，仍算已定义。",
            "Tab：下一项；Shift+Tab：下一未定义项；",
            "Ctrl+Tab：下一未定义或推导项（当前搜索结果内循环）。",
            "配方/高级推导均可固化；橙色表示高级要素推导。",
            "精确覆盖按 NBT、注册 ID、标签、优先级和包顺序选取。",
            "方块和实体可按中文名称或 ID 搜索；拖动左侧滚动条翻阅。",
            "主手按钮保留当前 NBT。可按实体类型或标签覆盖。",
            "修改只进入草稿，保存才写入存档数据包并重载生效。",
            "每个世界使用一个 tc4_aspect_overrides 包，保留最近 12 次修改。",
            "保存时请等待服务端反馈；退出时可取消丢弃未保存草稿。"));
        else if (!tagOpen && hovered != null) targetTooltip(graphics, hovered);
        else if (!tagOpen) { Cell cell = hoverCell(); if (cell != null) tooltip(graphics, List.of(AspectViews.display(cell.aspect()).displayName(), Component.m_237115_(AspectViews.display(cell.aspect()).descriptionKey()).getString(), "阶数：" + EditorAspectLayout.tier(cell.aspect(), TCAspects.catalog()), "数量：" + current.getOrDefault(cell.aspect().tag(), 0))); }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Row 0 is the no-tag choice, so count is tags + 1 with 7 rows visible; 10 tags give a maximum
     * tagRow of 11 - 7 = 4. The z lift of 450 draws it above the panels. Its buttons sit at x 577
     * from y 392, which is how the mouse handler recognises them.
     */
    private void renderTags(GuiGraphics graphics) {
        int count = selected.tags().size() + 1;
        tagRow = Math.max(0, Math.min(tagRow, Math.max(0, count - 7)));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0, 0, 450);
        graphics.m_280509_(572, 389, 789, 552, -15657184);
        for (int i = tagRow; i < Math.min(count, tagRow + 7); i++) {
            String value = i == 0 ? null : selected.tags().get(i - 1);
            int y = 392 + (i - tagRow) * 22;
            // Commits a pending hold before switching the edited tag.
            button(graphics, 577, y, 206, 20, value == null ? "未选择（编辑目标本身）" : "#" + f_96547_.m_92834_(value, 188), () -> { commit(); tag = value; tagOpen = false; valuePage = 0; });
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Registers the cell for hit testing and shows its count, or blank when the aspect is absent.
     */
    private void drawAspect(GuiGraphics g, Aspect a, int x, int y, Map<String, Integer> values) {
        Cell cell = new Cell(a, x, y); cells.add(cell);
        g.m_280509_(x, y, x + 44, y + 23, cell.hit(mx, my) ? -11971222 : -13945789);
        AspectTooltips.draw(g, f_96547_, new AspectTooltips.Cell(a.tag(), values.containsKey(a.tag()) ? Integer.toString(values.get(a.tag())) : ""), x + 12, y + 3);
    }

    private void tooltip(GuiGraphics graphics, List<String> text) { tooltipBox(graphics, text.stream().<Component>map(Component::m_237113_).toList(), Map.of()); }

    /**
     * Wraps text at 470 pixels for help and 280 otherwise, then adds a grid of at most 100 aspects
     * in up to 10 columns of 27 pixels. Height is lines × 11 + grid rows × 21, plus 12 for the
     * overflow note; 3 lines and 25 aspects give 33 + 3 × 21 = 96.
     */
    private void tooltipBox(GuiGraphics graphics, List<Component> text, Map<String, Integer> aspects) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        text.forEach(s -> lines.addAll(f_96547_.m_92923_(s, help ? 470 : 280)));
        // Width falls back to 100 when there are no text lines.
        int w = lines.stream().mapToInt(f_96547_::m_92724_).max().orElse(100);
        int shown = Math.min(100, aspects.size());
        int columns = Math.max(1, Math.min(10, shown));
        w = Math.max(w, columns * 27);
        int h = lines.size() * 11 + ((shown + columns - 1) / columns) * 21 + (aspects.size() > 100 ? 12 : 0);
        // Placed 12 pixels right of and below the cursor, then clamped inside the canvas.
        int x = Math.max(5, Math.min((int) mx + 12, W - w - 13)), y = Math.max(5, Math.min((int) my + 12, H - h - 12));
        graphics.m_280168_().m_85836_();
        // z 600 keeps tooltips above the tag list at 450.
        graphics.m_280168_().m_252880_(0, 0, 600);
        graphics.m_280509_(x - 5, y - 5, x + w + 5, y + h + 5, -200272868);
        int at = y; for (FormattedCharSequence line : lines) { graphics.m_280649_(f_96547_, line, x, at, -1709325, false); at += 11; }
        // A negative count prints no number, which is how targetTooltip's "_empty" -1 marker
        // appears bare.
        int i = 0; for (var entry : aspects.entrySet()) { if (i >= 100) break; AspectTooltips.draw(graphics, f_96547_, new AspectTooltips.Cell(entry.getKey(), entry.getValue() < 0 ? "" : Integer.toString(entry.getValue())), x + (i % columns) * 27, at + (i / columns) * 21); i++; }
        if (aspects.size() > 100) graphics.m_280056_(f_96547_, "另有 " + (aspects.size() - 100) + " 种要素，可在编辑区翻页", x, at + ((shown + columns - 1) / columns) * 21, -5786167, false);
        graphics.m_280168_().m_85849_();
    }

    private void targetTooltip(GuiGraphics graphics, EditorViewModel.Target target) {
        EditorViewModel.View value = model.view(target);
        java.util.ArrayList<Component> lines = new java.util.ArrayList<>(List.of(target.name(), Component.m_237113_(target.id()),
            Component.m_237113_(target.typeLabel() + " · " + STATES[value.status()])));
        if (target.kind().equals("entity")) lines.add(Component.m_237113_("按实体类型统一编辑；原始值预览默认状态，特殊变体可能不同。"));
        // A target with no values shows the empty marker instead of an empty grid.
        tooltipBox(graphics, lines, value.values().isEmpty() ? Map.of("_empty", -1) : value.values());
    }

    /**
     * Returns the first cell in draw order under the cursor.
     */
    private Cell hoverCell() { for (Cell c : cells) if (c.hit(mx, my)) return c; return null; }

    private boolean editable() { return selected != null && !saving && ClientItemAspects.ready(); }

    /**
     * Writes a full copy of the current values under key(): an amount ≤ 0 removes the aspect, and
     * larger amounts are capped at 10000. Scrolling down from 1 therefore removes the aspect. The
     * refresh lets a status filter react to the edit.
     */
    private void set(String aspect, int amount) {
        if (!editable()) return;
        LinkedHashMap<String, Integer> next = new LinkedHashMap<>(values());
        if (amount <= 0) next.remove(aspect); else next.put(aspect, Math.min(10_000, amount));
        model.put(key(), next);
        refresh();
    }

    /**
     * Stores an explicit empty map, which differs from having no draft at all.
     */
    private void clear() { if (editable()) { commit(); model.put(key(), Map.of()); refresh(); } }

    /**
     * Writes only if digits were typed, and a typed 0 removes the aspect. The hold state is reset
     * in every case, so pressing and releasing without typing changes nothing.
     */
    private void commit() {
        if (holdAspect != null && typed && !saving) {
            LinkedHashMap<String, Integer> next = new LinkedHashMap<>(holdBase);
            if (holdValue == 0) next.remove(holdAspect); else next.put(holdAspect, holdValue);
            model.put(holdKey, next);
            refresh();
        }
        holdAspect = null; holdKey = null; holdBase = null; typed = false; holdValue = 0;
    }

    /**
     * Priority runs edit boxes, then the open tag list (which swallows every click), then the
     * scrollbar, aspect cells and finally buttons. Buttons are searched in reverse so the last
     * drawn wins.
     */
    @Override public boolean m_6375_(double rawX, double rawY, int button) {
        mx = (rawX - ox) / scale; my = (rawY - oy) / scale;
        if (search.m_5953_(mx, my) || name.m_5953_(mx, my)) {
            commit(); EditBox box = search.m_5953_(mx, my) ? search : name;
            search.m_93692_(box == search); name.m_93692_(box == name); m_7522_(box);
            return box.m_6375_(mx, my, button);
        }
        search.m_93692_(false); name.m_93692_(false); m_7522_(null);
        if (tagOpen) {
            // Only tag-list buttons respond here; any other click just closes the list.
            for (int i = clicks.size() - 1; i >= 0; i--) if (clicks.get(i).hit(mx, my) && clicks.get(i).y() >= 392 && clicks.get(i).x() == 577) { clicks.get(i).action().run(); return true; }
            tagOpen = false; return true;
        }
        // The hit strip, 286 to 296, is slightly wider than the drawn track, 288 to 295.
        if (button == 0 && mx >= 286 && mx < 296 && my >= 105 && my < 539 && maxRow() > 0) {
            commit();
            draggingBrowser = true;
            // Grabbing the thumb keeps the grab offset; clicking the bare track centres the thumb
            // on the cursor.
            browserDragOffset = my >= browserThumbY() && my < browserThumbY() + browserThumbHeight()
                ? my - browserThumbY() : browserThumbHeight() / 2.0;
            dragBrowser(my);
            return true;
        }
        Cell cell = hoverCell();
        // A right click removes the aspect. A left click begins a hold, snapshotting key and
        // values so digits typed before release apply to them.
        if (cell != null && editable()) { if (button == 1) set(cell.aspect().tag(), 0); else if (button == 0) { commit(); holdAspect = cell.aspect().tag(); holdKey = key(); holdBase = new LinkedHashMap<>(values()); holdValue = 0; typed = false; } return true; }
        if (button == 0) for (int i = clicks.size() - 1; i >= 0; i--) if (clicks.get(i).hit(mx, my)) { commit(); clicks.get(i).action().run(); return true; }
        return false;
    }

    /**
     * Releasing the left button ends a scrollbar drag or commits a held edit; other releases pass
     * through in canvas coordinates.
     */
    @Override public boolean m_6348_(double rawX, double rawY, int button) {
        if (button == 0 && draggingBrowser) { draggingBrowser = false; return true; }
        if (button == 0 && holdAspect != null) { commit(); return true; }
        return super.m_6348_((rawX - ox) / scale, (rawY - oy) / scale, button);
    }

    /**
     * Deltas are divided by scale as well, so widgets see canvas-space movement.
     */
    @Override public boolean m_7979_(double rawX, double rawY, int button, double deltaX, double deltaY) {
        if (button == 0 && draggingBrowser) { dragBrowser((rawY - oy) / scale); return true; }
        return super.m_7979_((rawX - ox) / scale, (rawY - oy) / scale, button, deltaX / scale, deltaY / scale);
    }

    @Override public boolean m_6050_(double rawX, double rawY, double scroll) {
        mx = (rawX - ox) / scale; my = (rawY - oy) / scale;
        // The upper bound tags - 6 equals the count - 7 clamp in renderTags.
        if (tagOpen) { tagRow = Math.max(0, Math.min(selected.tags().size() - 6, tagRow - (int) Math.signum(scroll))); return true; }
        Cell cell = hoverCell();
        // Each notch changes the count by one through set, so scrolling to 0 removes the aspect.
        if (cell != null && editable()) { commit(); set(cell.aspect().tag(), values().getOrDefault(cell.aspect().tag(), 0) + (int) Math.signum(scroll)); return true; }
        // The browser scrolls three rows per notch inside the left panel.
        if (mx >= 10 && mx <= 296 && my >= 100 && my < 562) { row = Math.max(0, Math.min(maxRow(), row - (int) Math.signum(scroll) * 3)); return true; }
        return false;
    }

    @Override public boolean m_7933_(int key, int scan, int mod) {
        // Goes through the same close path as the exit button, including the unsaved-drafts
        // prompt.
        if (key == 256) { m_7379_(); return true; }
        if (key == 258 && !saving) {
            commit();
            // Applies a pending debounced search so cycling walks the current results.
            if (queryDelay > 0) { queryDelay = 0; refresh(); }
            if (filtered.isEmpty()) return true;
            int current = filtered.indexOf(selected);
            // Visits every other entry and finally the current one; with size 5 and current 2 the
            // order is 3, 4, 0, 1, 2. If the selection is not listed, current is -1 and the walk
            // starts at 0.
            for (int i = 1; i <= filtered.size(); i++) {
                EditorViewModel.Target next = filtered.get(Math.floorMod(current + i, filtered.size()));
                int status = model.view(next).status();
                // Control accepts status 3 or any solidifiable status, Shift accepts only status
                // 3, and with neither the next entry is taken.
                boolean use = (mod & GLFW.GLFW_MOD_CONTROL) != 0 ? status == 3 || EditorViewModel.canSolidify(status)
                    : (mod & GLFW.GLFW_MOD_SHIFT) != 0 ? status == 3 : true;
                // Scrolls so the row holding the new selection is at the top, limited by maxRow.
                if (use) { select(next); row = Math.min(maxRow(), filtered.indexOf(next) / columns()); break; }
            }
            return true;
        }
        // Keys act only while no edit box has focus. During a hold, digits append to holdValue;
        // otherwise a digit sets the hovered aspect directly, where 0 removes it.
        if (!textFocus() && editable()) {
            if (key == GLFW.GLFW_KEY_X) { clear(); return true; }
            int digit = EditorAspectLayout.digit(key);
            if (digit >= 0) {
                if (holdAspect != null) { holdValue = EditorAspectLayout.append(holdValue, digit); typed = true; return true; }
                Cell cell = hoverCell(); if (cell != null) { set(cell.aspect().tag(), digit); return true; }
            }
        }
        return super.m_7933_(key, scan, mod);
    }

    /**
     * Returns to this editor whichever button is pressed, keeping the drafts, and sends the
     * command only on confirmation.
     */
    private void confirmCommand(String title, String command) {
        if (f_96541_.f_91074_ == null) return;
        f_96541_.m_91152_(new ConfirmScreen(yes -> {
            f_96541_.m_91152_(this);
            if (yes && f_96541_.f_91074_ != null) f_96541_.f_91074_.f_108617_.m_246623_(command);
        }, Component.m_237113_(title), Component.m_237113_("操作将重载世界数据包，当前草稿保留。")));
    }

    /**
     * The rows come from exportRows for the selection and tag. The script form wraps each row in
     * an overrideEntry call; the JSON form wraps them in a format-1 object with an entries array.
     */
    private void copy(boolean script) {
        commit();
        JsonArray rows = model.exportRows(selected, tag);
        String value;
        if (script) {
            StringBuilder text = new StringBuilder("ThaumcraftEvents.aspects(event => {\n");
            rows.forEach(row -> text.append("  event.overrideEntry(").append(row).append(")\n"));
            value = text.append("})\n").toString();
        } else {
            JsonObject file = new JsonObject(); file.addProperty("format", 1); file.add("entries", rows);
            value = new GsonBuilder().setPrettyPrinting().create().toJson(file);
        }
        f_96541_.f_91068_.m_90911_(value);
        message = "已复制 " + rows.size() + " 项";
    }
    /**
     * Rejects clipboard text over 4 × 1024 × 1024 characters; any parse or import error is
     * reported in the message line.
     */
    private void paste() { try { String input = f_96541_.f_91068_.m_90876_(); if (input.length() > 4 * 1024 * 1024) throw new IllegalArgumentException("内容过大"); model.importRows(JsonParser.parseString(input).getAsJsonObject()); refresh(); message = "已导入草稿"; } catch (Exception error) { message = "导入失败：" + error.getMessage(); } }

    /**
     * Sends every draft, not just the selection, as {name, data: {format 1, entries}} split by
     * EditorUpload into frames. Each frame carries its index and the frame count. saving is set
     * before sending and cleared by result(), or here if building the payload throws.
     */
    private void save() {
        commit();
        if (model.drafts.isEmpty() || saving) return;
        try {
            JsonObject json = new JsonObject(); json.addProperty("name", name.m_94155_());
            JsonObject data = new JsonObject(); data.addProperty("format", 1); data.add("entries", model.exportRows(null, null));
            json.add("data", data);
            List<byte[]> frames = EditorUpload.frames(json.toString());
            saving = true; message = "";
            for (int i = 0; i < frames.size(); i++) TCNetwork.CHANNEL.sendToServer(new AspectEditorSave(token, i, frames.size(), frames.get(i)));
        } catch (RuntimeException error) { saving = false; message = error.getMessage(); }
    }

    /**
     * Ignored while saving. With drafts pending, a confirm screen either closes everything or
     * returns to this editor.
     */
    @Override public void m_7379_() {
        if (saving) return;
        commit();
        if (model.drafts.isEmpty()) super.m_7379_();
        else f_96541_.m_91152_(new ConfirmScreen(yes -> { if (yes) f_96541_.m_91152_(null); else f_96541_.m_91152_(this); },
            Component.m_237113_("退出要素编辑器？"), Component.m_237113_("未保存的 " + model.drafts.size() + " 项修改将被丢弃。")));
    }

    @Override public boolean m_7043_() { return false; }
}
