// Stand-in for Minecraft's PackType (host): which root folder of a pack is read.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES("assets"), SERVER_DATA("data");

    private final String directory;

    PackType(String directory) { this.directory = directory; }

    public String m_10305_() { return directory; } // getDirectory
}
