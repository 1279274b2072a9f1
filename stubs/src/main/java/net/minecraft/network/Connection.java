// Stand-in for Minecraft's Connection (host): the client end of a stand-in player's link; it keeps what reached it.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

public class Connection {
    private final List<Object> received = new ArrayList<>();

    /** Packets decoded at this end, in arrival order. */
    public List<Object> received() { return received; }
}
