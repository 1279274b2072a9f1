// Stand-in for Minecraft's MultiPlayerGameMode (host): the client's side of using menus; a click applies to the client's open menu, and a button click goes to the server player on the client's connection.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    /** Host side: each button click sent, as {containerId, buttonId}. */
    private final List<int[]> buttonClicks = new ArrayList<>();
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) { this.minecraft = minecraft; }

    /** handleInventoryButtonClick: only the server's menu applies a button; the server takes it as the game's button packet does. */
    public void m_105208_(int containerId, int buttonId) {
        buttonClicks.add(new int[] {containerId, buttonId});
        ClientPacketListener listener = minecraft.m_91403_();
        MinecraftServer server = MinecraftServer.current();
        if (listener == null || server == null) return; // joined to no server: nothing to send over
        for (ServerPlayer player : server.m_6846_().m_11314_())
            if (player.f_8906_.f_9742_ == listener.m_104910_() && player.f_36096_.f_38840_ == containerId && !player.m_5833_()
                    && player.f_36096_.m_6875_(player) && player.f_36096_.m_6366_(player, buttonId)) player.f_36096_.m_38946_();
    }

    /** handleInventoryMouseClick: the click applies to the client's copy of the open menu at once, as the game predicts it. */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        // Only the client's menu changes in this stub; the game also sends a container-click
        // packet with the changed slots, so the server repeats the click.
        if (player.f_36096_ != null && player.f_36096_.f_38840_ == containerId) player.f_36096_.m_150399_(slotId, button, type, player);
    }

    /** Host side: the button clicks sent, in order. */
    public List<int[]> buttonClicks() { return buttonClicks; }
}
