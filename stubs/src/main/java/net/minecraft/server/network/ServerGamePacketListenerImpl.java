// Stand-in for Minecraft's ServerGamePacketListenerImpl (host): a player's game connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerGamePacketListenerImpl {
    /**
     * Made here for each listener; in Minecraft the listener is given the player's existing
     * network connection.
     */
    public final Connection f_9742_ = new Connection(); // connection
}
