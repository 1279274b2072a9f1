// Stand-in for Minecraft's ServerLevel (host): a world on the server.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements net.minecraft.world.level.WorldGenLevel {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) { this(server, Level.f_46428_); }

    /** Host side: the level of one of the world's dimensions. */
    public ServerLevel(MinecraftServer server, net.minecraft.resources.ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    public MinecraftServer m_7654_() { return server; } // getServer
    /** getDifficulty: the world's, as the server keeps it. */
    @Override public net.minecraft.world.Difficulty m_46791_() { return server.difficulty(); }
    /** getEntity: the entity of the level with the UUID (players included), or null. */
    public net.minecraft.world.entity.Entity m_8791_(java.util.UUID id) { return entityByUuid(id); }
    @Override public net.minecraft.world.item.crafting.RecipeManager m_7465_() { return server.m_129894_(); } // getRecipeManager

    /** sendParticles: goes to the clients near the point; none is simulated, so none gets it. */
    public <T extends net.minecraft.core.particles.ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    /** getLevel: a feature placing into the server level itself gets the level back. */
    @Override public ServerLevel m_6018_() { return this; }
    private final ServerChunkCache chunks = new ServerChunkCache(this);
    public ServerChunkCache m_7726_() { return chunks; } // getChunkSource
    public ServerChunkCache getChunkSource() { return m_7726_(); }

    /** getCurrentDifficultyAt: the level's difficulty; time and the moon do not change it here. */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_()); }

    private DimensionDataStorage dataStorage;

    /** The overworld keeps its SavedData in <world>/data, another dimension in <world>/dimensions/<ns>/<path>/data, as the game's do. */
    public DimensionDataStorage m_8895_() { // getDataStorage
        // Built on first use from the server's world folder and kept, unlike Minecraft, where the
        // chunk source makes the storage along with the level.
        if (dataStorage == null) {
            net.minecraft.resources.ResourceLocation id = m_46472_().m_135782_();
            dataStorage = new DimensionDataStorage(m_46472_().equals(Level.f_46428_) ? server.worldFolder().resolve("data")
                    : server.worldFolder().resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_()).resolve("data"));
        }
        return dataStorage;
    }

    /** addNewPlayer: a player joins the level without the server's player list (a fake player, say). */
    public void m_8834_(ServerPlayer player) { m_7967_(player); }

    /** The server's players that are in this level, then those that joined it through m_8834_ and have not left. */
    @Override public List<ServerPlayer> m_6907_() { // players
        // A new list on every call, unlike Minecraft's, which hands out the level's own player
        // list, so adding to or removing from this one changes nothing.
        List<ServerPlayer> players = new java.util.ArrayList<>(server.m_6846_().m_11314_().stream().filter(player -> player.m_9236_() == this).toList());
        for (var player : super.m_6907_()) if (player instanceof ServerPlayer joined && !joined.m_213877_() && !players.contains(joined)) players.add(joined);
        return players;
    }
}
