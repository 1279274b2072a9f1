// Stand-in for Minecraft's InventoryScreen (host): only its helper that draws a living entity in a screen, turned toward the pointer; nothing is drawn here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public final class InventoryScreen {
    private InventoryScreen() {}

    /** renderEntityInInventoryFollowsMouse: the entity's feet at x, y, scale pixels a block. */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {}
}
