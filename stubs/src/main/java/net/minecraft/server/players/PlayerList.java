// Stand-in for Minecraft's PlayerList (host): the players connected to the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    /**
     * Nothing here adds players, so the list stays empty unless filled through getPlayers; the
     * game adds players as they join.
     */
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer m_7873_() { return server; } // getServer

    public List<ServerPlayer> m_11314_() { return players; } // getPlayers
    /** The online player with this id, or null. */
    public ServerPlayer m_11259_(UUID id) { return players.stream().filter(player -> player.m_20148_().equals(id)).findFirst().orElse(null); } // getPlayer
    /** getPlayerByName: the online player of that name, whatever its case, or null. */
    public ServerPlayer m_11255_(String name) { return players.stream().filter(player -> player.m_36316_().getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
}
