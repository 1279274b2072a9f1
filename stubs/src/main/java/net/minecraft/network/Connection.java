// Stand-in for Minecraft's Connection (host): the client end of a stand-in player's link; it keeps what reached it.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class Connection {
    private final List<Object> received = new ArrayList<>();
    private Component disconnectReason;

    /** Packets decoded at this end, in arrival order. */
    public List<Object> received() { return received; }

    /**
     * True until m_129507_ runs; Minecraft's Connection instead reports whether its network
     * channel is open.
     */
    public boolean m_129536_() { return disconnectReason == null; } // isConnected
    public void m_129507_(Component reason) { if (disconnectReason == null) disconnectReason = reason; } // disconnect
}
