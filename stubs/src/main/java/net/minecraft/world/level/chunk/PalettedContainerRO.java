// Stand-in for Minecraft's PalettedContainerRO (host): the values of a section's grid, read only.
package net.minecraft.world.level.chunk;

public interface PalettedContainerRO<T> {
    T get(int x, int y, int z);
}
