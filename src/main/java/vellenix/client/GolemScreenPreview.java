/*
 * Draws the given golem at size 24, 20 pixels right of and 62 pixels below the open container
 * screen's corner. It draws nothing when the golem is null or the open screen is not a container
 * screen.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;

import vellenix.content.GolemEntity;

/** The golem itself, facing the viewer, in the free corner left of the golem screen's text. */
final class GolemScreenPreview {
    private GolemScreenPreview() {}

    static void render(GuiGraphics graphics, GolemEntity golem) {
        // The screen's corner comes from the open screen, since the background pass only gets the graphics.
        if (golem == null || !(Minecraft.m_91087_().f_91080_ instanceof AbstractContainerScreen<?> screen)) return;
        int x = screen.getGuiLeft() + 20, y = screen.getGuiTop() + 62;
        // A pointer level with the golem's eyes straight in front keeps it looking ahead.
        InventoryScreen.m_274545_(graphics, x, y, 24, 0.0F, 0.0F, golem);
    }
}
