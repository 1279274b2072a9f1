// Stand-in for Minecraft's MultiPlayerGameMode (host): the client's side of using menus; a click applies to the client's open menu and would go to the server, which a client here is not joined to.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    /** Host side: each button click sent, as {containerId, buttonId}. */
    private final List<int[]> buttonClicks = new ArrayList<>();

    public MultiPlayerGameMode(Minecraft minecraft) {}

    /** handleInventoryButtonClick: only the server's menu applies a button, so the client just sends it. */
    public void m_105208_(int containerId, int buttonId) { buttonClicks.add(new int[] {containerId, buttonId}); }

    /** handleInventoryMouseClick: the click applies to the client's copy of the open menu at once, as the game predicts it. */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.f_36096_ != null && player.f_36096_.f_38840_ == containerId) player.f_36096_.m_150399_(slotId, button, type, player);
    }

    /** Host side: the button clicks sent, in order. */
    public List<int[]> buttonClicks() { return buttonClicks; }
}
