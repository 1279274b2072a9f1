// Stand-in for Minecraft's ChunkAccess (host): a chunk, loaded or being generated; the stand-in's chunks are always loaded (LevelChunk).
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
