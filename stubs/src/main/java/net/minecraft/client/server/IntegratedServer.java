// Stand-in for Minecraft's IntegratedServer (host): the server a single-player client runs in itself; this host runs a dedicated one, so none exists.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldFolder, Path builtInData) { super(worldFolder, builtInData); }
}
