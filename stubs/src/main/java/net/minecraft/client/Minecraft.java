// Stand-in for Minecraft's client (host): the renderer is not rebuilt; a dedicated server has no client connection.
package net.minecraft.client;

import net.minecraft.client.multiplayer.ClientPacketListener;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static Minecraft m_91087_() { return INSTANCE; } // getInstance

    public ClientPacketListener m_91403_() { return null; } // getConnection
}
