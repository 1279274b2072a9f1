/*
 * Adds an icon grid to client item tooltips showing stored aspects, wand and amulet vis, and focus
 * costs. gather builds Rows of Cells for the hovered stack, drops empty rows, picks a wrap width
 * and inserts a Data element near the top of the tooltip list. Registration maps Data to Renderer,
 * which lays out every caption and cell once in its constructor and then only replays those
 * positions when drawing. cellWidth is shared by layout and draw, so the spacing and the anchoring
 * of the numbers always agree.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.datafixers.util.Either;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientTooltipComponentFactoriesEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.CastingWandItem;
import vellenix.content.EssentiaJarItem;
import vellenix.content.NodeJarData;
import vellenix.content.NodeJarItem;
import vellenix.content.StoredAspectItem;
import vellenix.content.VisAmuletItem;
import vellenix.content.WandFocusItem;

import thaumcraft.api.client.ClientAspectViews;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class AspectTooltips {
    /**
     * The tag picks the icon and amount is preformatted text drawn at half scale in the lower
     * right; the shorter constructors default to a white amount colour and no blinking.
     */
    public record Cell(String tag, String amount, int amountColor, boolean blink) {
        public Cell(String tag, String amount, int amountColor) { this(tag, amount, amountColor, false); }
        public Cell(String tag, String amount) { this(tag, amount, 0xFFFFFFFF); }
    }
    /**
     * A caption whose text is empty gets no caption line in Renderer, only the cell line.
     */
    public record Row(Component caption, List<Cell> cells) {
        public Row { cells = List.copyOf(cells); }
    }
    /**
     * Carried through the tooltip element list to Renderer; width is the pixel wrap limit computed
     * in gather.
     */
    public record Data(List<Row> rows, int width) implements TooltipComponent {
        public Data { rows = List.copyOf(rows); }
    }

    private AspectTooltips() {}

    /**
     * Both the client config option must be on and the static Screen check must return false.
     */
    public static boolean enabled() { return TCConfig.CLIENT.aspectIconTooltips.get() && !net.minecraft.client.gui.screens.Screen.m_96638_(); }

    /**
     * Rounds half-up to two decimals, strips trailing zeros and avoids exponent form, e.g. 12.345
     * gives "12.35", 2.50 gives "2.5" and 100.0 gives "100".
     */
    private static String number(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * One cell per aspect in alphabetical order; aspects the player does not know, or every aspect
     * when no knowledge snapshot exists, become blank cells, so the count shows but not which
     * aspect. An amount of zero shows the icon with no number.
     */
    private static List<Cell> stored(AspectAmounts aspects) {
        var known = ClientKnowledge.displaySnapshot();
        var cells = new ArrayList<Cell>();
        for (var aspect : aspects.alphabetical()) {
            cells.add(known.map(d -> d.knows(aspect)).orElse(false)
                ? new Cell(aspect.tag(), aspects.amount(aspect) > 0 ? number(aspects.amount(aspect)) : "")
                : new Cell("", ""));
        }
        return cells;
    }

    @SubscribeEvent
    public static void gather(RenderTooltipEvent.GatherComponents event) {
        if (!enabled()) return;
        var stack = event.getItemStack();
        var rows = new ArrayList<Row>();
        if (stack.m_41720_() instanceof StoredAspectItem s) {
            // Node jars take their aspects from NodeJarData, read from an empty tag when the stack
            // has none; every other stored-aspect item reports its own contents.
            var aspects = stack.m_41720_() instanceof NodeJarItem ? NodeJarData.read(stack.m_41782_() ? stack.m_41783_() : new net.minecraft.nbt.CompoundTag()).aspects() : s.storedAspects(stack);
            if (!aspects.isEmpty()) rows.add(new Row(Component.m_237119_(), stored(aspects)));
            if (stack.m_41720_() instanceof EssentiaJarItem && stack.m_41782_()) {
                // The filter row only appears when the jar holds none of the filtered aspect, so
                // an aspect already listed is not shown twice.
                var filter = TCAspects.catalog().find(stack.m_41783_().m_128461_("AspectFilter"));
                filter.ifPresent(aspect -> { if (aspects.amount(aspect) == 0) rows.add(new Row(Component.m_237115_("thaumcraft.tooltip.filter"), List.of(new Cell(aspect.tag(), "")))); });
            }
        }
        if (stack.m_41720_() instanceof CastingWandItem w) {
            var wandCells = new ArrayList<Cell>();
            // Vis is divided by 100 for display, e.g. a stored 2550 shows as "25.5".
            for (var aspect : ClientAspectViews.primals()) wandCells.add(new Cell(aspect.tag(), number(w.vis(stack, aspect) / 100.0)));
            rows.add(new Row(Component.m_237119_(), wandCells));
            var focus = WandFocusItem.attached(stack);
            if (focus.m_41720_() instanceof WandFocusItem fi) rows.add(costs(fi, focus, stack));
        } else if (stack.m_41720_() instanceof WandFocusItem f) {
            // An empty stack stands in as the wand, so costs falls back to a ratio of 1.0 and
            // shows the focus's base cost.
            rows.add(costs(f, stack, ItemStack.f_41583_));
        } else if (stack.m_41720_() instanceof VisAmuletItem a) {
            var amuletCells = new ArrayList<Cell>();
            for (var aspect : ClientAspectViews.primals()) amuletCells.add(new Cell(aspect.tag(), number(a.vis(stack, aspect) / 100.0)));
            rows.add(new Row(Component.m_237115_("thaumcraft.tooltip.stored_vis"), amuletCells));
        } else if (stack.m_41720_() instanceof vellenix.content.HoverHarnessItem && stack.m_41782_()) {
            // The harness keeps its jar as a stack under the "jar" sub-tag; it is listed only if
            // it holds stored aspects.
            var jar = ItemStack.m_41712_(stack.m_41783_().m_128469_("jar"));
            if (jar.m_41720_() instanceof StoredAspectItem s && !s.storedAspects(jar).isEmpty()) rows.add(new Row(Component.m_237119_(), stored(s.storedAspects(jar))));
        }
        // Removing cell-less rows keeps a caption from showing with nothing under it, and stops
        // the component when nothing is left.
        rows.removeIf(row -> row.cells().isEmpty());
        if (rows.isEmpty()) return;
        // The limit is the screen width minus 24, capped by the event's max width when positive,
        // then by half the screen, never below 24; e.g. a 400-pixel screen with no max width gives
        // min(376, 200) = 200.
        int limit = Math.max(24, event.getScreenWidth() - 24);
        if (event.getMaxWidth() > 0) limit = Math.min(limit, event.getMaxWidth());
        limit = Math.min(limit, Math.max(24, event.getScreenWidth() / 2));
        // Index 1 puts the grid after the first tooltip line, or at 0 when the list is empty;
        // Either.right marks it as a component, not text.
        event.getTooltipElements().add(Math.min(1, event.getTooltipElements().size()), Either.right(new Data(rows, limit)));
    }

    /**
     * Builds one cell per aspect in the focus cost map, sorted by tag, each scaled by the wand's
     * consumption modifier for the local player and divided by 100; e.g. cost 50 with ratio 0.9
     * gives "0.45". The caption key depends on costPerTick.
     */
    private static Row costs(WandFocusItem item, ItemStack focus, ItemStack wand) {
        var cells = new ArrayList<Cell>();
        var player = Minecraft.m_91087_().f_91074_;
        item.costs(focus).entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(Aspect::tag))).forEach(entry -> {
            double ratio = wand.m_41720_() instanceof CastingWandItem wi ? wi.consumptionModifier(wand, player, entry.getKey(), false) : 1.0;
            double amount = entry.getValue() * ratio / 100.0;
            cells.add(new Cell(entry.getKey().tag(), number(amount)));
        });
        return new Row(Component.m_237115_(item.costPerTick(focus) ? "item.Focus.cost2" : "item.Focus.cost1"), cells);
    }

    /**
     * Listens on the mod event bus, where tooltip component factories are registered, and ties
     * Data to the Renderer constructor.
     */
    @Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Registration {
        @SubscribeEvent
        public static void register(RegisterClientTooltipComponentFactoriesEvent event) {
            event.register(Data.class, Renderer::new);
        }
    }

    private static class Renderer implements ClientTooltipComponent {
        record Placed(Cell cell, int x, int y, int width) {}
        record Caption(List<FormattedCharSequence> lines, int y) {}
        final List<Placed> cells = new ArrayList<>();
        final List<Caption> captions = new ArrayList<>();
        int width;
        int height;

        /**
         * Caption lines advance y by the font line height each and each line of cells by 18. A
         * cell wraps only when x > 0, so one cell wider than the limit still sits alone on a line;
         * e.g. width 50 with 22-pixel cells places at 0 and 22, then wraps because 44 + 22 > 50.
         */
        Renderer(Data data) {
            var font = Minecraft.m_91087_().f_91062_;
            int y = 0;
            for (var row : data.rows()) {
                if (!row.caption().getString().isEmpty()) {
                    var lines = font.m_92923_(row.caption(), data.width());
                    captions.add(new Caption(lines, y));
                    y += lines.size() * font.f_92714_;
                    // A caption's width counts toward the tooltip width but is clamped to the wrap
                    // limit, since longer captions were split into lines.
                    width = Math.max(width, Math.min(font.m_92852_(row.caption()), data.width()));
                }
                int x = 0;
                for (var cell : row.cells()) {
                    int cellWidth = cellWidth(font, cell);
                    if (x > 0 && x + cellWidth > data.width()) {
                        y += 18;
                        x = 0;
                    }
                    // The extra pixel lowers the 16-pixel icon inside its 18-pixel line.
                    cells.add(new Placed(cell, x, y + 1, cellWidth));
                    x += cellWidth;
                    width = Math.max(width, x);
                }
                // Every row ends with a full cell line, so the final y is the total height.
                y += 18;
            }
            height = y;
        }
        @Override public int m_142103_() { return height; }
        @Override public int m_142069_(Font font) { return width; }
        /**
         * Captions are drawn grey without shadow at their stored offsets, then each cell is drawn
         * via draw at its stored offset.
         */
        @Override public void m_183452_(Font font, int x, int y, GuiGraphics g) {
            for (var caption : captions) {
                var lines = caption.lines();
                for (int i = 0; i < lines.size(); ++i) {
                    g.m_280649_(font, lines.get(i), x, y + caption.y() + i * font.f_92714_, 0xFFAAAAAA, false);
                }
            }
            for (var cell : cells) draw(g, font, cell.cell(), x + cell.x(), y + cell.y());
        }
    }

    /**
     * Amount text is drawn at half scale, so half its width plus 9 is needed, never under 22; e.g.
     * text 30 pixels wide gives (31) / 2 + 9 = 24, and empty text gives 22.
     */
    public static int cellWidth(Font font, Cell cell) {
        return Math.max(22, (font.m_92895_(cell.amount()) + 1) / 2 + 9);
    }

    public static void draw(GuiGraphics g, Font font, Cell value, int x, int y) {
        // Tags that ClientAspectViews says are not visible become a blank cell, which draws the
        // unknown icon with no number.
        var cell = value.tag().isEmpty() || ClientAspectViews.visible(value.tag()) ? value : new Cell("", "");
        var aspect = TCAspects.catalog().find(cell.tag()).orElse(null);
        int color = aspect == null ? 0xDDDDE8 : aspect.color();
        // Tags with no catalog entry use the "_unknown" texture unless the tag is exactly
        // "_empty".
        var icon = aspect == null ? (cell.tag().equals("_empty") ? "_empty" : "_unknown") : aspect.tag();
        g.m_280262_();
        // Blinking alpha follows a cosine of the clock value between 0.2 and 1.0; blending is
        // switched on so that alpha shows.
        float blink = cell.blink() ? (float) (0.6 + 0.4 * Math.cos(net.minecraft.Util.m_137550_() * Math.PI / 300.0)) : 1.0F;
        if (cell.blink()) RenderSystem.enableBlend();
        // The aspect colour is split into channels for the tint, e.g. 0xDDDDE8 gives 221/255,
        // 221/255, 232/255.
        g.m_280246_(((color >> 16) & 0xFF) / 255F, ((color >> 8) & 0xFF) / 255F, (color & 0xFF) / 255F, blink);
        LegacyGui.blit(g, icon.startsWith("_") ? ResourceLocation.parse("thaumcraft:textures/aspects/" + icon + ".png") : ClientAspectViews.texture(icon),
            x, y, 0, 0, 16, 16, 16, 16);
        // Resetting the tint keeps it from colouring whatever is drawn next.
        g.m_280246_(1, 1, 1, 1);
        if (!cell.amount().isEmpty()) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x + cellWidth(font, cell) - 4, y + 16, 0);
            g.m_280168_().m_85841_(0.5F, 0.5F, 1);
            // Drawing at minus the text width and minus the line height, after the shift to the
            // cell's right edge less 4 and the icon's bottom, right- and bottom-aligns the
            // half-scale number on that point.
            g.m_280056_(font, cell.amount(), -font.m_92895_(cell.amount()), -font.f_92714_, cell.amountColor(), true);
            g.m_280168_().m_85849_();
        }
    }
}
