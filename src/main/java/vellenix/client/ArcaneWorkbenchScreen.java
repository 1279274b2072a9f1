/*
 * Screen for the arcane workbench. Each primal aspect with a vis cost is drawn as an icon with its
 * cost at a fixed spot. An icon shows at full opacity when the wand in the menu holds enough vis
 * and pulses faintly when it does not. When any cost is unmet and slot 0 is empty, a greyed
 * preview of the result appears with an insufficient-vis message. Rendering adds tooltips over
 * cost icons, and each tick the menu is asked to refresh.
 */
package vellenix.client;

import java.text.DecimalFormat;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.ArcaneRecipe;
import vellenix.content.ArcaneWorkbenchMenu;
import vellenix.content.CastingWandItem;

import thaumcraft.api.client.ClientAspectViews;

public class ArcaneWorkbenchScreen extends AbstractContainerScreen<ArcaneWorkbenchMenu> {
    /** Icon centers for the primal aspects, in catalog order. */
    private static final int[][] POSITIONS = {{72, 21}, {24, 43}, {24, 102}, {72, 124}, {120, 102}, {120, 43}};

    public ArcaneWorkbenchScreen(ArcaneWorkbenchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Matches the 190x234 area that the background blit copies.
        this.f_97726_ = 190;
        this.f_97727_ = 234;
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, delta);
        m_280072_(graphics, mouseX, mouseY);
        // Tooltips cover the same 16x16 boxes as the icons, and only for aspects whose cost is
        // above zero.
        int index = 0;
        for (Aspect primal : TCAspects.catalog().primals()) {
            int x = f_97735_ + POSITIONS[index][0] - 8;
            int y = f_97736_ + POSITIONS[index++][1] - 8;
            if (m_6262_().visCost().getOrDefault(primal, 0) > 0
                    && mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                graphics.m_280557_(f_96547_,
                        Component.m_237113_(ClientAspectViews.view(primal).displayName()), mouseX, mouseY);
            }
        }
    }

    @Override
    protected void m_181908_() {
        super.m_181908_();
        // Runs after the inherited tick, so the menu refreshes on every screen tick.
        m_6262_().refresh();
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float delta, int mouseX, int mouseY) {
        LegacyGui.blit(graphics, ResourceLocation.parse("thaumcraft:textures/gui/gui_arcaneworkbench.png"),
                f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        ItemStack wandStack = m_6262_().wand();
        CastingWandItem wand = wandStack.m_41720_() instanceof CastingWandItem castingWand ? castingWand : null;
        int index = 0;
        boolean canCast = true;
        for (Aspect primal : TCAspects.catalog().primals()) {
            // Costs are kept in hundredths; e.g. 250 becomes 2.5.
            float cost = ArcaneRecipe.hundredths(m_6262_().visCost(), primal) / 100f;
            int x = f_97735_ + POSITIONS[index][0] - 8;
            int y = f_97736_ + POSITIONS[index][1] - 8;
            if (cost > 0) {
                if (wand != null) {
                    // The wand's modifier scales the cost; e.g. 2.5 at 0.9 becomes 2.25.
                    cost *= wand.consumptionModifier(wandStack, f_96541_.f_91074_, primal, true);
                }
                // Compared in hundredths against the wand's stored vis: 2.25 needs at least 225.
                // Without a wand, no cost is ever met.
                boolean filled = wand != null && cost * 100 <= wand.vis(wandStack, primal);
                canCast &= filled;
                // Unmet icons pulse between alpha 0.1 and 0.5; the index*10 offset puts each
                // icon's pulse out of step with the others.
                float alpha = filled ? 1
                        : 0.3f + (float) Math.sin((f_96541_.f_91074_.f_19797_ + index * 10) / 2f) * 0.2f;
                int color = ClientAspectViews.view(primal).color();
                // Splits the packed RGB aspect color into tint channels, then resets the tint so
                // later drawing is unaffected.
                graphics.m_280246_((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f,
                        (color & 0xFF) / 255f, alpha);
                LegacyGui.blit(graphics, ClientAspectViews.view(primal).texture(), x, y, 0.0F, 0.0F, 16, 16, 16, 16);
                graphics.m_280246_(1, 1, 1, 1);
                // Up to two decimals with no trailing zeros; 2.25 stays "2.25" and 3.0 prints "3".
                String text = new DecimalFormat("#######.##").format(cost);
                // The text is right-aligned to the icon's edge in its lower half, with the icon's
                // alpha packed into the top byte.
                graphics.m_280056_(f_96547_, text, x + 16 - f_96547_.m_92895_(text), y + 8,
                        ((int) (alpha * 255) & 0xFF) << 24 | 0xFFFFFF, true);
            }
            // Advances for every primal, including zero-cost ones, so each aspect keeps its
            // POSITIONS slot.
            index++;
        }
        // The preview needs a wand, at least one unmet cost, slot 0 reporting an empty stack and a
        // non-empty preview stack.
        if (wand != null && !canCast && m_6262_().m_38853_(0).m_7993_().m_41619_()
                && !m_6262_().preview().m_41619_()) {
            // A grey, translucent tint marks the result as not yet craftable.
            graphics.m_280246_(0.33f, 0.33f, 0.33f, 0.66f);
            graphics.m_280480_(m_6262_().preview(), f_97735_ + 160, f_97736_ + 64);
            graphics.m_280370_(f_96547_, m_6262_().preview(), f_97735_ + 160, f_97736_ + 64);
            graphics.m_280246_(1, 1, 1, 1);
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(f_97735_ + 168, f_97736_ + 46, 0);
            // Half-scale text, centered on x = 168 by shifting left half its width.
            graphics.m_280168_().m_85841_(0.5f, 0.5f, 1);
            MutableComponent msg = Component.m_237115_("thaumcraft.gui.insufficient_vis");
            graphics.m_280614_(f_96547_, msg, -f_96547_.m_92852_(msg) / 2, 0, 0xEE6E6E, false);
            graphics.m_280168_().m_85849_();
        }
    }
}
