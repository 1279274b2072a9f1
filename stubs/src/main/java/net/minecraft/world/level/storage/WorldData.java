// Stand-in for Minecraft's WorldData (host): what the saved world says of itself.
package net.minecraft.world.level.storage;

public interface WorldData {
    String m_5462_(); // getLevelName
}
