/*
 * Two checks on the client's local player: whether the stack carried on the cursor is the
 * thaumometer, and whether the mouse lies over the player model frame of the player's own
 * inventory screen. Both answer false when there is no player.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;

import vellenix.content.TCItems;

/**
 * Inventory scanning: a thaumometer picked up with the cursor scans the item or the player model
 * it is held over.
 */
final class InventoryScanHover {
    /** The frame the inventory screen draws the player model in, from the screen's corner. */
    private static final int MODEL_X = 26, MODEL_Y = 8, MODEL_WIDTH = 49, MODEL_HEIGHT = 70;

    private InventoryScanHover() {}

    static boolean holdingScanner() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && player.f_36096_.m_142621_().m_150930_(TCItems.THAUMOMETER.get());
    }

    /** Only the player's own inventory screen shows the player model; any other menu has none. */
    static boolean hoveringSelf(AbstractContainerScreen<?> screen, int mouseX, int mouseY) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // This is an identity comparison, so only the menu object f_36095_ itself counts, not
        // another menu of the same kind.
        if (player == null || screen.m_6262_() != player.f_36095_) return false;
        int x = mouseX - screen.getGuiLeft(), y = mouseY - screen.getGuiTop();
        // The mouse is made relative to the screen corner and tested against a half-open 49 by 70
        // box at (26, 8); relative (75, 8) is just outside it.
        return x >= MODEL_X && x < MODEL_X + MODEL_WIDTH && y >= MODEL_Y && y < MODEL_Y + MODEL_HEIGHT;
    }
}
