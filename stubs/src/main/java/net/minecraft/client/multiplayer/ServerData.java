// Stand-in for Minecraft's ServerData (host): a server entry of the multiplayer list.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String f_105363_; // ip
}
