// Stand-in for Minecraft's ChunkMap (host): the server's chunk tracking; it sends chunk data to the players that see the chunks.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    /** The chunks' biomes go to the players watching them; clients are not simulated, so there is no one to send them to. */
    public void resendBiomesForChunks(List<ChunkAccess> chunks) {}
}
