// Stand-in for Minecraft's MinecraftServer (host): the world folder and the player list.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList players = new PlayerList();

    public MinecraftServer(Path worldFolder) { this.worldFolder = worldFolder; }

    public Path worldFolder() { return worldFolder; }
    public PlayerList m_6846_() { return players; } // getPlayerList
}
