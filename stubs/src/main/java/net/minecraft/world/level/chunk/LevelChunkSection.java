// Stand-in for Minecraft's LevelChunkSection (host): one 16-block-high slice of a chunk; here a view of the level's blocks in that cube.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final Level level;
    private final int minX, minY, minZ;

    /** Host side: the section of the level at chunk cx, cz and section height sy. */
    public LevelChunkSection(Level level, int cx, int sy, int cz) {
        this.level = level;
        minX = cx << 4;
        minY = sy << 4;
        minZ = cz << 4;
    }

    /** getBlockState, at coordinates 0 to 15 within the section. */
    public BlockState m_62982_(int x, int y, int z) { return level.m_8055_(new BlockPos(minX + x, minY + y, minZ + z)); }
    public BlockState getBlockState(int x, int y, int z) { return m_62982_(x, y, z); }

    /** getStates: the section's states as they are now. */
    public PalettedContainer<BlockState> m_63019_() {
        // A copy of the blocks as they are now. Later changes do not show in it, and setting into
        // it does not reach the level, unlike the game's live container.
        Object[] states = new Object[4096];
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) states[(y << 8) | (z << 4) | x] = m_62982_(x, y, z);
        return new PalettedContainer<>(states);
    }

    public boolean m_188008_() { return !maybeHas(state -> !state.m_60795_()); } // hasOnlyAir
    public boolean hasOnlyAir() { return m_188008_(); }

    /** Whether any block of the section passes the test. */
    public boolean maybeHas(Predicate<BlockState> test) {
        // Checks every block exactly. The game asks only its palette, which may still list a state
        // that no block uses.
        for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) if (test.test(m_62982_(x, y, z))) return true;
        return false;
    }

    /** The section's 4x4x4 biomes, as the level keeps them: a biome set here is the level's. */
    public PalettedContainerRO<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> getBiomes() {
        return new PalettedContainer<>(level.sectionBiomes(minX >> 4, minY >> 4, minZ >> 4), 4);
    }

    /** The biome of the quart at 0 to 3 within the section. */
    public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> getNoiseBiome(int x, int y, int z) {
        return new PalettedContainer<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>>(level.sectionBiomes(minX >> 4, minY >> 4, minZ >> 4), 4).get(x, y, z);
    }

    /** Sets every quart's biome to what the resolver gives for its absolute quart position (x, y, z are the section's first quart). */
    public void fillBiomesFromNoise(net.minecraft.world.level.biome.BiomeResolver resolver, net.minecraft.world.level.biome.Climate.Sampler sampler, int x, int y, int z) {
        PalettedContainer<net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome>> biomes = new PalettedContainer<>(level.sectionBiomes(minX >> 4, minY >> 4, minZ >> 4), 4);
        for (int qy = 0; qy < 4; qy++) for (int qz = 0; qz < 4; qz++) for (int qx = 0; qx < 4; qx++)
            biomes.getAndSet(qx, qy, qz, resolver.getNoiseBiome(x + qx, y + qy, z + qz, sampler));
    }
}
