// Stand-in for Minecraft's LevelReader (host): a world that can be read, block states included.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
