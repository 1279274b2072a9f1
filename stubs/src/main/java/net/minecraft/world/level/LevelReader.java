// Stand-in for Minecraft's LevelReader (host): a world that can be read, block states included.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
    net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_204166_(net.minecraft.core.BlockPos pos); // getBiome
    /** isLoaded: whether the block's chunk is loaded; a level says which are. */
    boolean m_46805_(net.minecraft.core.BlockPos pos);
}
