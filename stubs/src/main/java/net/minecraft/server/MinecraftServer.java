// Stand-in for Minecraft's MinecraftServer (host): the world folder, the overworld and the player list.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final Path worldFolder;
    private final PlayerList players = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);

    public MinecraftServer(Path worldFolder) { this.worldFolder = worldFolder; }

    public Path worldFolder() { return worldFolder; }
    public PlayerList m_6846_() { return players; } // getPlayerList
    public ServerLevel m_129783_() { return overworld; } // overworld
}
