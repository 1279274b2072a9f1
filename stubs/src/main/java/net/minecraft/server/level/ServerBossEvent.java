// Stand-in for Minecraft's ServerBossEvent (host): a boss bar the server shows to the players added to it.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name, color, overlay); }

    /**
     * Only records the player here; Minecraft's also sends the bar to that player's connection
     * when the bar is visible.
     */
    public void m_6543_(ServerPlayer player) { players.add(player); } // addPlayer
    public void m_6539_(ServerPlayer player) { players.remove(player); } // removePlayer
}
