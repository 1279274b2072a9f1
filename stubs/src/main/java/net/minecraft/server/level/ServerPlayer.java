// Stand-in for Minecraft's ServerPlayer (host): a connected player with a name.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class ServerPlayer {
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(); // connection
    private final String name;

    public ServerPlayer(String name) { this.name = name; }

    public String m_6302_() { return name; } // getScoreboardName
}
