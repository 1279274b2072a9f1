/*
 * Shows the research table. Each frame it reads the note from the menu's slot 1 and the aspect
 * counts from the client knowledge snapshot. It sorts the aspects by the menu's preferences and
 * lays them out as an eight-column grid beside a hex grid scaled to fit the note. Clicks only
 * change the local selection (first and second) or send a ResearchTableActionPacket, and nothing
 * here edits the note or the counts, which change only when the server syncs them. Selection
 * changes go through choose, so Combine and Synthesize are enabled exactly when the tags they need
 * are set.
 */
package vellenix.client;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.ResearchTableBlockEntity.Action;
import vellenix.content.ResearchTableMenu;
import vellenix.network.ResearchTableActionPacket;
import vellenix.network.TCNetwork;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;

/**
 * The note in the notes slot as its hex grid and the player's aspects, in plain fills. An aspect
 * chosen with the left button is written on a hex clicked with the left button or synthesized; one
 * chosen with the right button is the second to combine with. A hex right-clicked is erased. Only
 * the server acts; the note and the aspects shown are what it syncs back.
 */
public class ResearchTableScreen extends AbstractContainerScreen<ResearchTableMenu> {
    /**
     * Offsets are relative to the panel's top-left corner. GRID_X, GRID_Y is where hex (0, 0) is
     * centred, and each aspect cell is CELL pixels square.
     */
    private static final int ASPECTS_X = 4, ASPECTS_Y = 32, COLUMNS = 8, CELL = 12, GRID_X = 178, GRID_Y = 100;
    private static final String[] PREFERENCE_LABELS = {"thaumcraft.research.sort.default", "thaumcraft.research.sort.quantity", "thaumcraft.research.sort.order",
            "thaumcraft.research.descending", "thaumcraft.research.auto_refill", "thaumcraft.research.random"};
    /**
     * Chosen aspect tags, null when none is chosen. first is the aspect to write or synthesize and
     * second is the combine partner. They survive init, which rebuilds the buttons.
     */
    private String first, second;
    private Button combine, synthesize;

    public ResearchTableScreen(ResearchTableMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // A 256-pixel square panel, which the fixed offsets below are laid out for.
        f_97726_ = 256;
        f_97727_ = 256;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Duplicate is sent as a menu button click with id 5, not as an action packet.
        m_142416_(Button.m_253074_(Component.m_237115_("thaumcraft.research.duplicate"), b -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, 5))
                .m_252987_(f_97735_ + 92, f_97736_ + 8, 50, 14).m_253136_());
        // Combine is clickable only while both tags are chosen, so neither is null when this
        // sends.
        combine = m_142416_(Button.m_253074_(Component.m_237115_("thaumcraft.research.combine"), b -> send(Action.COMBINE, 0, 0, first, second))
                .m_252987_(f_97735_ + 146, f_97736_ + 8, 50, 14).m_253136_());
        synthesize = m_142416_(Button.m_253074_(Component.m_237115_("thaumcraft.research.synthesize"), b -> send(Action.SYNTHESIZE, 0, 0, first, null))
                .m_252987_(f_97735_ + 200, f_97736_ + 8, 52, 14).m_253136_());
        // The menu's buttons 20 to 25: sort by name, amount or tier, reverse, auto-refill, a random note.
        for (int i = 0; i < PREFERENCE_LABELS.length; i++) {
            // Copied into a local made per pass, so each lambda captures its own id rather than
            // the loop counter.
            int id = 20 + i;
            m_142416_(Button.m_253074_(Component.m_237115_(PREFERENCE_LABELS[i]), b -> f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id))
                    .m_252987_(f_97735_ + 2, f_97736_ + 175 + i * 13, 44, 12).m_253136_());
        }
        // The buttons were just recreated, so their enabled state is set again from the kept
        // selection. On the first init both tags are null, so both buttons start disabled.
        choose(first, second);
    }

    private void choose(String first, String second) {
        this.first = first;
        this.second = second;
        combine.f_93623_ = first != null && second != null;
        synthesize.f_93623_ = first != null;
    }

    /**
     * q and r are the target hex in axial coordinates. Actions that need no hex send 0, 0, and
     * unused tags go as null.
     */
    private static void send(Action action, int q, int r, String first, String second) {
        TCNetwork.CHANNEL.sendToServer(new ResearchTableActionPacket(action, q, r, first, second));
    }

    Optional<ResearchNote> note() {
        // Read again on every call from the item in slot 1, so it shows the latest server sync
        // without keeping a copy.
        return ResearchNoteNbt.read(f_97732_.m_38853_(1).m_7993_().m_41783_(), TCAspects.catalog()).note();
    }

    private static Map<Aspect, Integer> known() {
        // With no knowledge snapshot yet, the player counts as knowing no aspects and the grid is
        // empty.
        return ClientKnowledge.displaySnapshot().map(PlayerKnowledge::knownAspects).orElse(Map.of());
    }

    /** The player's aspects in the order the menu's preferences ask for. */
    List<Aspect> aspects() {
        Map<Aspect, Integer> known = known();
        var preferences = f_97732_.preferences();
        // Every order ends on the tag, so aspects equal in amount or tier keep a stable order from
        // frame to frame.
        Comparator<Aspect> order = switch (preferences.sort()) {
            case ALPHABETICAL -> Comparator.comparing(Aspect::tag);
            // Every sorted aspect is a key of known, so the count looked up here is always
            // present.
            case AMOUNT -> Comparator.<Aspect>comparingInt(known::get).thenComparing(Aspect::tag);
            case TIER -> Comparator.comparingInt(ResearchTableScreen::tier).thenComparing(Aspect::tag);
        };
        // Reversing covers the whole comparator, tie-break included, so descending by amount also
        // reverses the tag order among equal counts.
        return known.keySet().stream().sorted(preferences.descending() ? order.reversed() : order).toList();
    }

    /** Primals are tier 0; a compound is one above its higher component. */
    private static int tier(Aspect aspect) {
        // Each component counts as its own tier plus one, and a tag the catalog lacks counts as
        // tier 0, so it adds 1. With components of tiers 0 and 1 the result is max(1, 2) = 2; with
        // no components it is 0.
        return aspect.components().stream().mapToInt(tag -> TCAspects.catalog().find(tag).map(ResearchTableScreen::tier).orElse(0) + 1).max().orElse(0);
    }

    /** Top left corner, on the screen, of the aspect shown at that place of the list. */
    int[] aspectCell(int index) {
        // Cells run row by row, eight to a row. Index 9 is column 1, row 1, at panel offset (4 +
        // 12, 32 + 12) = (16, 44).
        return new int[] {f_97735_ + ASPECTS_X + index % COLUMNS * CELL, f_97736_ + ASPECTS_Y + index / COLUMNS * CELL};
    }

    /** Flat-topped hexes sized so that the note's grid fits the space right of the aspects. */
    double[] hexCenter(ResearchNote note, ResearchHex hex) {
        double size = size(note);
        // Axial q steps 1.5 sizes right and half a row down, and r steps one row of sqrt(3) sizes
        // down. With size 9, hex (2, -1) sits 27 pixels right of the grid centre and level with
        // it.
        return new double[] {f_97735_ + GRID_X + size * 1.5 * hex.q(), f_97736_ + GRID_Y + size * Math.sqrt(3) * (hex.r() + hex.q() / 2.0)};
    }

    private static double size(ResearchNote note) {
        // The radius is the farthest cell's hex distance from (0, 0); an empty note gives 0.
        int radius = note.cells().keySet().stream().mapToInt(hex -> hex.distance(new ResearchHex(0, 0))).max().orElse(0);
        // The grid is 2 * radius + 1 hexes tall at sqrt(3) * size each, so it fits in 140 pixels,
        // capped at 9. Radius 4 gives 140 / 15.59 ≈ 8.98, radius 5 about 7.35, and radius 0 the
        // cap.
        return Math.min(9, 140 / (Math.sqrt(3) * (2 * radius + 1)));
    }

    private Optional<ResearchHex> hexAt(ResearchNote note, double x, double y) {
        double size = size(note);
        return note.cells().keySet().stream().filter(hex -> {
            double[] center = hexCenter(note, hex);
            // 0.85 size lies inside the hex's inner radius (about 0.866 size), and neighbouring
            // centres are sqrt(3) ≈ 1.73 sizes apart while two radii add to 1.7. So no point
            // matches two hexes, and findFirst does not depend on map order.
            return Math.hypot(x - center[0], y - center[1]) < size * 0.85;
        }).findFirst();
    }

    /**
     * Returns the list index of the cell under the point, or -1. Only the first count cells are
     * tested, so empty slots past the list never match.
     */
    private int aspectAt(double x, double y, int count) {
        for (int i = 0; i < count; i++) {
            int[] cell = aspectCell(i);
            if (x >= cell[0] && x < cell[0] + CELL && y >= cell[1] && y < cell[1] + CELL) return i;
        }
        return -1;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        List<Aspect> aspects = aspects();
        int index = aspectAt(x, y, aspects.size());
        // Aspect cells take the click first, so a point on an aspect never reaches the hexes.
        // Middle and other buttons fall through.
        if (index >= 0 && (button == 0 || button == 1)) {
            String tag = aspects.get(index).tag();
            // Left picks the first tag and right picks the second. Picking one keeps the other,
            // and picking a tag already chosen does not clear it.
            if (button == 0) choose(tag, second);
            else choose(first, tag);
            return true;
        }
        Optional<ResearchHex> hex = note().flatMap(note -> hexAt(note, x, y));
        // A left click on a hex with no first aspect chosen is not consumed and falls through to
        // the slot handling below.
        if (hex.isPresent() && button == 0 && first != null) {
            send(Action.PLACE, hex.get().q(), hex.get().r(), first, null);
            return true;
        }
        if (hex.isPresent() && button == 1) {
            send(Action.ERASE, hex.get().q(), hex.get().r(), null, null);
            return true;
        }
        return super.m_6375_(x, y, button);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn over the panel.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        // The panel is drawn first, since the cells and hexes below paint over it.
        LegacyGui.panel(g, f_97735_, f_97736_, f_97726_, f_97727_, f_97732_.f_38839_);
        List<Aspect> aspects = aspects();
        Set<String> bonuses = f_97732_.bonuses();
        for (int i = 0; i < aspects.size(); i++) {
            int[] cell = aspectCell(i);
            // Full alpha is added to the aspect colour. The fill stops one pixel short, leaving a
            // gap between neighbouring cells.
            g.m_280509_(cell[0], cell[1], cell[0] + CELL - 1, cell[1] + CELL - 1, 0xFF000000 | aspects.get(i).color());
            String tag = aspects.get(i).tag();
            // The table pays a bonus aspect instead of the pool; framed inside the cell so a choice's frame around it still shows.
            if (bonuses.contains(tag)) g.m_280637_(cell[0], cell[1], CELL - 1, CELL - 1, 0xFFFFC020);
            // The selection frame sits one pixel outside the cell: white for the first tag and
            // black for the second. When both are the same tag, it shows white.
            if (tag.equals(first) || tag.equals(second)) g.m_280637_(cell[0] - 1, cell[1] - 1, CELL + 1, CELL + 1, tag.equals(first) ? 0xFFFFFFFF : 0xFF000000);
        }
        note().ifPresent(note -> {
            // Squares stand in for the hexes. half is 0.8 of the size, truncated, so size 9 gives
            // half 7 and a 14-pixel square.
            int half = (int) (size(note) * 0.8);
            note.cells().forEach((hex, cell) -> {
                double[] center = hexCenter(note, hex);
                int x = (int) center[0], y = (int) center[1];
                // Negative cells are near black. Occupied cells take their aspect's colour,
                // falling back to the empty grey when the catalog lacks the tag.
                int color = cell.negative() ? 0xFF202020 : cell.occupied() ? TCAspects.catalog().find(cell.aspect()).map(a -> 0xFF000000 | a.color()).orElse(0xFF5A5A5A) : 0xFF5A5A5A;
                g.m_280509_(x - half, y - half, x + half, y + half, color);
                // Anchors are the fixed aspects the note must link, so they are framed.
                if (cell.anchor()) g.m_280637_(x - half - 1, y - half - 1, 2 * half + 2, 2 * half + 2, 0xFFFFFFFF);
            });
        });
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        // The order sets the layering: dimmed background, then the panel and slots through super,
        // then the slot tooltip, and last the aspect tooltip on top of everything.
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partial);
        m_280072_(g, mouseX, mouseY);
        List<Aspect> aspects = aspects();
        int index = aspectAt(mouseX, mouseY, aspects.size());
        // Shows the hovered aspect's name and the player's count of it.
        if (index >= 0) g.m_280557_(f_96547_, Component.m_237113_(aspects.get(index).displayName() + ": " + known().get(aspects.get(index))), mouseX, mouseY);
    }
}
