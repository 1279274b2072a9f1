// Stand-in for Minecraft's ServerChunkCache (host): the server level's chunks; every chunk of the stand-in level is loaded.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    /** getChunkNow: the loaded chunk, never null here. */
    public LevelChunk m_7131_(int cx, int cz) { return new LevelChunk(level, cx, cz); }
    /**
     * Each call makes a new LevelChunk here, unlike Minecraft, which returns the one loaded chunk
     * or null when the chunk is not loaded.
     */
    public LevelChunk getChunkNow(int cx, int cz) { return m_7131_(cx, cz); }

    public final ChunkMap chunkMap = new ChunkMap();
    private final net.minecraft.world.level.chunk.ChunkGenerator generator = new net.minecraft.world.level.chunk.ChunkGenerator();
    public net.minecraft.world.level.chunk.ChunkGenerator getGenerator() { return generator; }
}
