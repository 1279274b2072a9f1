/*
 * Paints research-book overlay artwork behind JEI recipe categories, choosing regions and
 * positions by recipe kind; the item_aspects kind instead shows an enlarged thaumometer. Unknown
 * kinds draw nothing.
 */
package vellenix.compat.jei;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import vellenix.client.LegacyGui;
import vellenix.content.TCItems;

public class JeiRecipeArtwork {
    private static final ResourceLocation OVERLAY = ResourceLocation.parse("thaumcraft:textures/gui/gui_researchbook_overlay.png");

    /**
     * Copies a w by h texture region at u, v and draws it doubled, so a 56 by 48 region covers 112
     * by 96 pixels from x, y; the pose push and pop keep the transform from leaking into later
     * drawing.
     */
    private static void region(GuiGraphics g, int x, int y, int u, int v, int w, int h) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(2, 2, 1);
        LegacyGui.blit(g, OVERLAY, 0, 0, u, v, w, h);
        g.pose().popPose();
    }

    public static void draw(GuiGraphics g, String kind) {
        switch (kind) {
            case "crucible" -> {
                region(g, 136, 4, 20, 3, 16, 16);
                region(g, 0, 32, 0, 20, 56, 48);
                region(g, 42, 16, 100, 84, 11, 13);
            }
            case "infusion", "infusion_enchantment" -> {
                // Infusion artwork is shifted down by the kind's header height from
                // JeiRecipeLayout.
                region(g, 136, 32 + JeiRecipeLayout.header(kind), 20, 3, 16, 16);
                region(g, 0, 8 + JeiRecipeLayout.header(kind), 200, 77, 60, 44);
            }
            case "arcane" -> {
                region(g, 4, 4, 112, 15, 52, 52);
                region(g, 136, 32, 20, 3, 16, 16);
            }
            case "aspect_combine" -> g.drawString(Minecraft.getInstance().font, "→", 110, 28, 0x555555, false);
            case "item_aspects" -> {
                // Flushing before and after keeps buffered drawing from being rendered with the
                // wrong transform; the item sits 12 pixels down, translated -100 in depth and
                // scaled 2.5 times.
                g.flush();
                g.pose().pushPose();
                g.pose().translate(0, 12, -100);
                g.pose().scale(2.5F, 2.5F, 1F);
                g.renderItem(new ItemStack(TCItems.THAUMOMETER.get()), 0, 0);
                g.flush();
                g.pose().popPose();
            }
            default -> {
            }
        }
    }
}
