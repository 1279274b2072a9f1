// Stand-in for Minecraft's ServerData (host): a server entry of the multiplayer list.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String f_105362_; // name
    public String f_105363_; // ip

    public ServerData(String name, String ip) {
        this.f_105362_ = name;
        this.f_105363_ = ip;
    }
}
