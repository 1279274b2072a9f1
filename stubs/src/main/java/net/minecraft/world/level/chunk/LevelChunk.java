// Stand-in for Minecraft's LevelChunk (host): a 16x16 column of the level, cut into sections by height; here a view of the level's blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final int cx, cz;

    /** Host side: the chunk of the level at chunk coordinates cx, cz. */
    public LevelChunk(Level level, int cx, int cz) {
        this.level = level;
        this.cx = cx;
        this.cz = cz;
    }

    /** getSectionIndexFromSectionY: counted from the lowest section of the build height. */
    public int m_151566_(int sectionY) { return sectionY - (level.m_141937_() >> 4); }
    public int getSectionIndexFromSectionY(int sectionY) { return m_151566_(sectionY); }

    public int m_151559_() { return level.m_141928_() >> 4; } // getSectionsCount
    public int getSectionsCount() { return m_151559_(); }

    public net.minecraft.world.level.block.state.BlockState m_8055_(net.minecraft.core.BlockPos pos) { return level.m_8055_(pos); } // getBlockState
    public net.minecraft.world.level.block.entity.BlockEntity m_7702_(net.minecraft.core.BlockPos pos) { return level.m_7702_(pos); } // getBlockEntity
    public java.util.Map<net.minecraft.core.BlockPos, net.minecraft.world.level.block.entity.BlockEntity> m_62954_() { return level.chunkBlockEntities(cx, cz); } // getBlockEntities

    /**
     * A new view on each call. The game hands back the same stored section.
     */
    public LevelChunkSection m_183278_(int index) { return new LevelChunkSection(level, cx, index + (level.m_141937_() >> 4), cz); } // getSection
    public LevelChunkSection getSection(int index) { return m_183278_(index); }

    public net.minecraft.world.level.ChunkPos getPos() { return new net.minecraft.world.level.ChunkPos(cx, cz); }

    /** The sections from the bottom of the build height up. */
    public LevelChunkSection[] getSections() {
        // Built fresh, so storing into this array changes nothing. The game returns its own
        // section array.
        LevelChunkSection[] sections = new LevelChunkSection[m_151559_()];
        for (int i = 0; i < sections.length; i++) sections[i] = m_183278_(i);
        return sections;
    }

    public int getSectionYFromSectionIndex(int index) { return index + (level.m_141937_() >> 4); }

    /** setUnsaved: the chunk should be written at the next save; the stand-in keeps its level in memory and writes no chunks. */
    public void setUnsaved(boolean unsaved) {}
}
