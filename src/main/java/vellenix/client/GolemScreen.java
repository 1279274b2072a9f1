/*
 * Draws the golem configuration screen and turns clicks on it into numbered button ids sent
 * through button(). toggles() rebuilds the checkbox list from the golem's current configuration
 * and core type, and that one list drives both drawing and hit-testing, so a toggle's drawn box
 * and its clickable box always match. Cores with an inventory show up to six samples per page in a
 * three-column, two-row grid, with page arrows and optional filter colour pads. The ids are
 * page-adjusted pad ids below twice sampleCount, 50 plus a toggle index, and 66 or 67 for paging.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.DyeColor;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;

import vellenix.content.GolemConfiguration;
import vellenix.content.GolemCoreType;
import vellenix.content.GolemMenu;
import vellenix.content.TallowCandleBlock;

public class GolemScreen extends AbstractContainerScreen<GolemMenu> {

    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/gui/guigolem.png");
    /**
     * Chosen once in the constructor, so the text shown stays fixed while the screen is open. It
     * stays -1, which selects the per-core blurb, unless the configuration is advanced and the
     * first draw of m_188503_(4) is 0; the second draw then picks the golemthreat key.
     */
    private final int threat;

    public GolemScreen(GolemMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        var random = menu.golem().m_217043_();
        threat = menu.golem().configuration().advanced() && random.m_188503_(4) == 0 ? random.m_188503_(9) : -1;
    }

    /**
     * x and y are offsets added to f_97735_ and f_97736_, index plus 50 is the id sent on click,
     * small draws the label at half scale, and visible false removes the toggle from both drawing
     * and clicks.
     */
    private record Toggle(int x, int y, int index, String label, boolean checked, boolean small, int color, boolean visible) {
    }

    private static String label(String key) {
        return Component.m_237115_("thaumcraft.golem." + key).getString();
    }

    /**
     * Rebuilt on every draw and every click, so it always reflects the latest configuration. For a
     * FILL core, the list holds the axis-aligned toggle at (38,62), the priority toggle at (38,72)
     * and the amount toggle at (62,54) with index 0; other cores put the axis toggle at (8,72).
     */
    private List<Toggle> toggles() {
        var result = new ArrayList<Toggle>();
        var config = f_97732_.golem().configuration();
        var core = config.core();

        boolean containerControls = core == GolemCoreType.FILL || core == GolemCoreType.EMPTY;
        result.add(new Toggle(containerControls ? 38 : 8, containerControls ? 62 : 72, 18, label("axis_aligned"), config.axisAligned(), true, 0xFDFDFD, true));

        if (containerControls) {
            GolemConfiguration.ContainerOrder order = config.containerOrder();
            String priority = Component.m_237110_("thaumcraft.golem.priority", label("priority." + order.key())).getString();
            // The priority box shows as ticked whenever the order is anything but DEFAULT, and the
            // label embeds the current order's translated name.
            result.add(new Toggle(38, 72, 19, priority, order != GolemConfiguration.ContainerOrder.DEFAULT, true, 0xFDFDFD, true));
        }

        if (core == GolemCoreType.GUARD) {
            String[] names = {label("monsters"), label("animals"), label("players"), label("creepers")};
            int[] colors = {0xFFCCCC, 0xFFFFCC, 0xCCCCFF, 0xCCFFCC};
            for (int i = 0; i < 4; i++) {
                // Guard targets are ticked when the stored flag is false, so the tick means the
                // target is not excluded; they stay hidden until upgrades(4) is positive.
                result.add(new Toggle(104, 5 + i * 16, i + 1, names[i], !config.toggle(i + 1), false, colors[i], config.upgrades(4) > 0));
            }
        }

        if (core == GolemCoreType.FILL) {
            result.add(new Toggle(62, 54, 0, config.toggle(0) ? label("any_amount") : label("precise_amount"), !config.toggle(0), true, 0xFDFDFD, true));
        }

        if (core == GolemCoreType.USE) {
            String[] names = {config.toggle(0) ? label("empty_space") : label("block"), config.toggle(1) ? label("left_click") : label("right_click"), config.toggle(2) ? label("sneaking") : label("not_sneaking")};
            for (int i = 0; i < 3; i++) {
                result.add(new Toggle(42, 40 + i * 10, i, names[i], !config.toggle(i), true, 0xFDFDFD, true));
            }
        }

        // Sort options use indices 5 to 7 and are placed at (66,36) for the SORTING core, or at
        // (180,24) for any other sorting-capable core.
        if (core != null && core.canSort && config.upgrades(5) > 0) {
            int x = core == GolemCoreType.SORTING ? 66 : 180;
            int y = core == GolemCoreType.SORTING ? 36 : 24;
            String[] names = {label("use_material_tags"), label("ignore_item_damage"), label("ignore_nbt_values")};
            for (int i = 0; i < 3; i++) {
                // Unlike the guard toggles, these tick directly from the stored flag, and the
                // label turns grey when the flag is off.
                result.add(new Toggle(x, y + i * 10, i + 5, names[i], config.toggle(i + 5), true, config.toggle(i + 5) ? 0xFDFDFD : 0x666666, true));
            }
        }

        return result;
    }

    @Override
    protected void m_7286_(GuiGraphics g, float partial, int mouseX, int mouseY) {
        LegacyGui.blit(g, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);

        var config = f_97732_.golem().configuration();
        var core = config.core();

        if (core != null && core.hasInventory) {
            for (int i = 0; i < Math.min(6, f_97732_.sampleCount()); i++) {
                // i/2 picks the column and i%2 the row, so sample 3 lands at 124 and 43 past
                // f_97735_ and f_97736_.
                int x = f_97735_ + 96 + i / 2 * 28;
                int y = f_97736_ + 12 + i % 2 * 31;
                // The frame graphic is taken from a texture row that steps down 24 pixels for each
                // material ordinal.
                LegacyGui.blit(g, TEXTURE, x, y, 184, config.material().ordinal() * 24, 24, 24);

                if (core == GolemCoreType.LIQUID) {
                    FluidStack fluid = FluidUtil.getFluidContained(f_97732_.displayedSample(i)).orElse(FluidStack.EMPTY);
                    if (!fluid.isEmpty()) {
                        ResourceLocation texture = IClientFluidTypeExtensions.of(fluid.getFluid()).getStillTexture(fluid);
                        if (texture != null) {
                            TextureAtlasSprite sprite = f_96541_.m_91258_(InventoryMenu.f_39692_).apply(texture);
                            LegacyGui.blit(g, x + 4, y + 4, 0, 16, 16, sprite);
                        }
                    }
                }

                if (config.upgrades(4) > 0) {
                    LegacyGui.blit(g, TEXTURE, x, y - 8, 72, 168, 24, 12);
                    // Filter indices continue across pages: on page 1, slot 0 reads filter 6.
                    int color = f_97732_.golem().filters().color(i + f_97732_.page() * 6);
                    if (color >= 0) {
                        int rgb = TallowCandleBlock.COLORS[color];
                        // The candle RGB is split into 0 to 1 channel factors for the pad tint,
                        // and the white reset afterward keeps later blits untinted.
                        g.m_280246_((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F, 1.0F);
                        LegacyGui.blit(g, TEXTURE, x + 9, y - 5, 0, 176, 6, 6);
                        g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
                    }
                }
            }

            if (f_97732_.sampleCount() > 6) {
                // Arrows appear only when there are more than six samples; texture row 200 marks a
                // usable arrow and 208 marks one already at the first or last page.
                LegacyGui.blit(g, TEXTURE, f_97735_ + 111, f_97736_ + 68, 0, f_97732_.page() > 0 ? 200 : 208, 24, 8);
                LegacyGui.blit(g, TEXTURE, f_97735_ + 135, f_97736_ + 68, 24, f_97732_.page() < f_97732_.maxPage() ? 200 : 208, 24, 8);
            }
        }

        for (Toggle toggle : toggles()) {
            if (!toggle.visible) {
                continue;
            }
            LegacyGui.blit(g, TEXTURE, f_97735_ + toggle.x, f_97736_ + toggle.y, 8, 168, 8, 8);
            if (toggle.checked) {
                LegacyGui.blit(g, TEXTURE, f_97735_ + toggle.x, f_97736_ + toggle.y, 8, 176, 8, 8);
            }
            if (core == GolemCoreType.FILL && toggle.index == 0) {
                // Dividing the width by 4 halves the half-scale width, which centres this label on
                // x+66 above its box.
                small(g, toggle.label, f_97735_ + 66 - f_96547_.m_92895_(toggle.label) / 4F, f_97736_ + 48, toggle.color);
            } else if (toggle.small) {
                small(g, toggle.label, f_97735_ + toggle.x + 10, f_97736_ + toggle.y + 2, toggle.color);
            } else {
                g.m_280056_(f_96547_, toggle.label, f_97735_ + toggle.x + 18, f_97736_ + toggle.y + 1, toggle.color, false);
            }
        }

        GolemScreenPreview.render(g, f_97732_.golem());
    }

    /**
     * Pushes the pose, moves to (x,y) and halves the scale, so text drawn at 0,0 lands at (x,y) at
     * half size; the pop undoes both.
     */
    private void small(GuiGraphics g, String text, float x, float y, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0.0F);
        g.m_280168_().m_85841_(0.5F, 0.5F, 0.5F);
        g.m_280056_(f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    @Override
    protected void m_280003_(GuiGraphics g, int x, int y) {
        var core = f_97732_.golem().configuration().core();
        if (core == null) {
            return;
        }
        // A nonnegative threat overrides the core's blurb key, which is built from the core's
        // ordinal.
        MutableComponent text = Component.m_237115_(threat >= 0 ? "golemthreat." + threat + ".text" : "golemblurb." + core.ordinal() + ".text");
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(0.5F, 0.5F, 0.5F);
        // These coordinates sit inside the 0.5 scale, so 80 and 22 land at half those values, and
        // the wrap width of 110 also covers 55 pixels on screen.
        int lineY = 22;
        for (FormattedCharSequence line : f_96547_.m_92923_(text, 110)) {
            g.m_280649_(f_96547_, line, 80, lineY, 0xDDDDDD, false);
            lineY += f_96547_.f_92714_;
        }
        if (f_97732_.maxPage() > 0) {
            // The page counter is 1-based: page 0 with maxPage 2 reads 1/3.
            g.m_280056_(f_96547_, f_97732_.page() + 1 + "/" + (f_97732_.maxPage() + 1), 323, 140, 0xDDDDDD, false);
        }
        g.m_280168_().m_85849_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int x, int y, float partial) {
        m_280273_(g);
        // The flag is set only while super renders the slots, and the finally block clears it even
        // if rendering throws.
        f_97732_.renderingFluidSlots(true);
        try {
            super.m_88315_(g, x, y, partial);
        } finally {
            f_97732_.renderingFluidSlots(false);
        }
        m_280072_(g, x, y);

        var config = f_97732_.golem().configuration();
        // Hovering a filter pad writes the pad colour's name, or the any-colour text when none is
        // set, centred on x 133 just above the panel.
        if (config.core() != null && config.core().hasInventory && config.upgrades(5) > 0) {
            for (int slot = 0; slot < Math.min(6, f_97732_.sampleCount()); slot++) {
                if (inside(x, y, 96 + slot / 2 * 28, 4 + slot % 2 * 31, 24, 12)) {
                    int color = f_97732_.golem().filters().color(slot + f_97732_.page() * 6);
                    String name = color < 0 ? label("any_color") : Component.m_237115_("color.minecraft." + DyeColor.m_41053_(color).m_41065_()).getString();
                    g.m_280056_(f_96547_, name, f_97735_ + 133 - f_96547_.m_92895_(name) / 2, f_97736_ - 6, 0xFDFDFD, false);
                }
            }
        }
    }

    @Override
    protected void m_280072_(GuiGraphics g, int x, int y) {
        // For a fluid sample slot, the tooltip shows the contained fluid's display name instead of
        // the item tooltip, and only while the m_142621_() stack passes m_41619_(); all other
        // cases use the default.
        if (f_97734_ != null && f_97732_.isFluidSampleSlot(f_97734_)) {
            FluidStack fluid = FluidUtil.getFluidContained(f_97734_.m_7993_()).orElse(FluidStack.EMPTY);
            if (!fluid.isEmpty() && f_97732_.m_142621_().m_41619_()) {
                g.m_280557_(f_96547_, fluid.getDisplayName(), x, y);
            }
        } else {
            super.m_280072_(g, x, y);
        }
    }

    /**
     * A half-open box test: with a width of 8, the offset bx+7 is inside and bx+8 is outside.
     */
    private boolean inside(double x, double y, int bx, int by, int width, int height) {
        return x >= f_97735_ + bx && x < f_97735_ + bx + width && y >= f_97736_ + by && y < f_97736_ + by + height;
    }

    /**
     * Always returns true, so callers can return its result as the click-handled value.
     */
    private boolean button(int id) {
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        return true;
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Closes the screen once the golem's m_6084_() reports false; this is checked every tick.
        if (!f_97732_.golem().m_6084_()) {
            m_7379_();
        }
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        var config = f_97732_.golem().configuration();
        var core = config.core();
        if (core != null && core.hasInventory) {
            if (config.upgrades(4) > 0) {
                for (int i = 0; i < Math.min(6, f_97732_.sampleCount()); i++) {
                    // Each pad's left 8 pixels send the filter index, and a second 8-pixel region
                    // 16 pixels to the right sends that index plus sampleCount. With 8 samples on
                    // page 1, the first slot sends ids 6 and 14.
                    if (inside(x, y, 96 + i / 2 * 28, 4 + i % 2 * 31, 8, 12)) {
                        return button(i + f_97732_.page() * 6);
                    }
                    if (inside(x, y, 112 + i / 2 * 28, 4 + i % 2 * 31, 8, 12)) {
                        return button(i + f_97732_.page() * 6 + f_97732_.sampleCount());
                    }
                }
            }
            // Each arrow responds only when the matching direction is possible, mirroring how the
            // arrows are drawn.
            if (f_97732_.page() > 0 && inside(x, y, 111, 68, 24, 8)) {
                return button(66);
            }
            if (f_97732_.page() < f_97732_.maxPage() && inside(x, y, 135, 68, 24, 8)) {
                return button(67);
            }
        }

        for (Toggle toggle : toggles()) {
            // Sort toggles, with index 5 or more, are clickable across their label, at least 64
            // pixels wide or 10 plus half the label width; other toggles respond only on their 8
            // by 8 box.
            if (toggle.visible && inside(x, y, toggle.x, toggle.y, toggle.index >= 5 ? Math.max(64, 10 + (f_96547_.m_92895_(toggle.label) + 1) / 2) : 8, 8)) {
                return button(50 + toggle.index);
            }
        }
        return super.m_6375_(x, y, button);
    }
}
