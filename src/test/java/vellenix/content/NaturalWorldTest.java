/*
 * Checks the mod's natural world content: fire bat spawn pools, queued aura nodes, magical sapling
 * growth and the weights of the overworld biome regions. config writes the server config into the
 * temporary world before a TestServer is started on it. Several tests start more than one server
 * in turn on the same directory, so a value written between starts, or state saved by the first
 * server, is what the next start sees. The helpers drive game code directly: spawn events, the
 * aura feature and sapling random ticks are all called without natural world generation.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.MonthDay;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

class NaturalWorldTest {
    /**
     * JUnit gives each test a fresh directory, so config and saved state never carry from one test
     * to another, only between the servers within one test.
     */
    @TempDir Path world;

    private void config(String toml) throws IOException {
        Files.createDirectories(world.resolve("serverconfig"));
        // writeString replaces the whole file, so each call keeps only the keys it was given.
        Files.writeString(world.resolve("serverconfig/thaumcraft-server.toml"), toml);
    }

    /** The pool at 0 65 0, whose section is set to the biome, as "weight min-max" rows; with no date, the mod's own listener decides. */
    private static List<String> fireBats(ServerLevel level, ResourceKey<Biome> biome, MobCategory category, MonthDay date) {
        Arrays.fill(level.sectionBiomes(0, 4, 0), level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(biome));
        // The event starts with an empty list, so every row counted was added by fire bat
        // spawning.
        var event = new LevelEvent.PotentialSpawns(level, category, new BlockPos(0, 65, 0), WeightedRandomList.m_146332_());
        if (date == null) MinecraftForge.EVENT_BUS.post(event);
        else for (int i = 0; i < 2; i++) FireBatSpawning.potentialSpawns(event, date);
        // Only fire bat rows are kept, each written as weight, minimum and maximum group size, so
        // "5 1-2" is weight 5 in groups of 1 to 2.
        return event.getSpawnerDataList().stream().filter(row -> row.f_48404_ == TCEntities.FIRE_BAT.get())
                .map(row -> row.m_142631_().m_146281_() + " " + row.f_48405_ + "-" + row.f_48406_).toList();
    }

    @Test void fireBatsSpawnInNetherBiomes() {
        try (TestServer server = new TestServer(world)) {
            // A single row of weight 41 with groups of exactly 4, decided by the mod's own
            // listener with no date given.
            assertEquals(List.of("41 4-4"), fireBats(server.server().m_129783_(), Biomes.f_48209_, MobCategory.MONSTER, null));
        }
    }

    @Test void overworldFireBatsComeOnlyOnHalloweenAndOnlyAsMonstersWhileEnabled() throws IOException {
        MonthDay halloween = MonthDay.of(10, 31), after = MonthDay.of(11, 1);
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            // Each pool was asked twice: the second call adds no second row.
            assertEquals(List.of("5 1-2"), fireBats(level, Biomes.f_48205_, MobCategory.MONSTER, halloween));
            assertEquals(List.of("5 1-2"), fireBats(level, Biomes.f_48202_, MobCategory.MONSTER, halloween));
            assertEquals(List.of(), fireBats(level, Biomes.f_48205_, MobCategory.MONSTER, after));
            assertEquals(List.of(), fireBats(level, Biomes.f_48203_, MobCategory.MONSTER, halloween));
            // The warped forest is a Nether biome with its own weight and single bats.
            assertEquals(List.of("1 1-1"), fireBats(level, Biomes.f_48201_, MobCategory.MONSTER, after));
            // The same biome that gives a fire bat row for monsters gives none when the pool asked
            // for is ambient.
            assertEquals(List.of(), fireBats(level, Biomes.f_48209_, MobCategory.AMBIENT, after));
        }
        // The second server reads this file, and with fire bats off even that biome's monster pool
        // stays empty.
        config("[monster_spawning]\nspawn_fire_bats = false\n");
        try (TestServer server = new TestServer(world)) {
            assertEquals(List.of(), fireBats(server.server().m_129783_(), Biomes.f_48209_, MobCategory.MONSTER, after));
        }
    }

    private static void auraFeature(ServerLevel level, int chunkX) {
        // The random is seeded by the chunk index and the origin is the chunk's corner at x =
        // chunkX * 16, so each chunk's call repeats exactly.
        TCWorldgen.NATURAL_AURA.get().m_142674_(new FeaturePlaceContext<>(level, level.m_7726_().getGenerator(),
                RandomSource.m_216335_(chunkX), new BlockPos(chunkX * 16, 0, 0), NoneFeatureConfiguration.f_67816_));
    }

    /** Nodes at Y 6 in the chunk, where an empty world's wild node lands (the first air above Y 5). */
    private static int nodes(TestServer server, int chunkX) {
        int nodes = 0;
        // Only the layer at Y 6 of the chunk's 16 by 16 columns is counted.
        for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++)
            if (server.server().m_129783_().m_8055_(new BlockPos(chunkX * 16 + x, 6, z)).m_60713_(TCArcane.AURA_NODE.get())) nodes++;
        return nodes;
    }

    @Test void queuedChunksGetTheirNodeOnTheServerTickEvenAfterARestart() throws IOException {
        // A rarity of 1 means every handled chunk is expected to get a node, so the counts below
        // depend only on when chunks are handled.
        config("[world_generation]\nnode_rarity = 1\n");
        try (TestServer server = new TestServer(world)) {
            auraFeature(server.server().m_129783_(), 0);
            // The feature itself places nothing; the chunk waits in a queue, and the restarted
            // server still places its node on its first tick, so the queue survives the restart.
            assertEquals(0, nodes(server, 0));
        }
        try (TestServer server = new TestServer(world)) {
            server.tick(1);
            assertEquals(1, nodes(server, 0));
        }
    }

    @Test void oneChunkIsDoneATickAndADoneChunkIsNotDoneAgain() throws IOException {
        config("[world_generation]\nnode_rarity = 1\n");
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            auraFeature(level, 0);
            auraFeature(level, 1);
            server.tick(1);
            // With two chunks queued, one tick handles one chunk and the next tick the other.
            assertEquals(1, nodes(server, 0) + nodes(server, 1));
            server.tick(1);
            assertEquals(2, nodes(server, 0) + nodes(server, 1));
            // Clearing Y 6 and running the feature again for chunk 0 gets no new node even after
            // two ticks, so a chunk already done is not queued again.
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) level.m_7731_(new BlockPos(x, 6, z), Blocks.f_50016_.m_49966_(), 3);
            auraFeature(level, 0);
            server.tick(2);
            assertEquals(0, nodes(server, 0));
        }
    }

    /** A random whose every bounded draw is 0: a lit sapling's random tick always advances it. */
    private static final RandomSource LUCKY = new RandomSource(1) { @Override public int m_188503_(int bound) { return 0; } };

    /** A sapling on a 9x9 floor of the soil after two random ticks; what stands at its spot. */
    private static Block grow(ServerLevel level, BlockPos at, MagicalSaplingBlock sapling, Block soil) {
        // The soil is a 9 by 9 floor one block below the sapling, from -4 to 4 on both x and z.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) level.m_7731_(at.m_7918_(x, -1, z), soil.m_49966_(), 3);
        level.m_7731_(at, sapling.m_49966_(), 3);
        // The state is read again before each tick, so the second tick sees any stage change made
        // by the first.
        for (int tick = 0; tick < 2; tick++) sapling.m_213898_(level.m_8055_(at), level, at, LUCKY);
        return level.m_8055_(at).m_60734_();
    }

    private static int column(ServerLevel level, BlockPos from, Block block) {
        int height = 0;
        while (level.m_8055_(from.m_6630_(height)).m_60713_(block)) height++;
        return height;
    }

    @Test void saplingsGrowIntoAGreatwoodAndASilverwood() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            BlockPos great = new BlockPos(0, 65, 0), silver = new BlockPos(40, 65, 0);
            // Finding a log at the sapling's spot means the tree was built there; finding the
            // sapling back means growth failed.
            assertEquals(TCArcane.GREATWOOD_LOG.get(), grow(level, great, TCArcane.GREATWOOD_SAPLING.get(), Blocks.f_50493_));
            // The 2x2 trunk takes the first footprint touching the sapling, from the north-west, and stands at least 6 high.
            for (BlockPos trunk : new BlockPos[] {great, great.m_7918_(-1, 0, 0), great.m_7918_(0, 0, -1), great.m_7918_(-1, 0, -1)})
                assertTrue(column(level, trunk, TCArcane.GREATWOOD_LOG.get()) >= 6);
            assertEquals(TCArcane.SILVERWOOD_LOG.get(), grow(level, silver, TCArcane.SILVERWOOD_SAPLING.get(), Blocks.f_50493_));
            // A straight trunk of 7 to 10 under a round crown centred two below its top, narrower at the bottom.
            int trunk = column(level, silver, TCArcane.SILVERWOOD_LOG.get());
            assertTrue(trunk >= 7 && trunk <= 10, "trunk " + trunk);
            // The crown point is trunk - 2 above the sapling; a trunk of 8 from Y 65 puts it at Y
            // 71.
            BlockPos crown = silver.m_6630_(trunk - 2);
            for (BlockPos leaf : new BlockPos[] {crown.m_6630_(2), crown.m_6630_(3), crown.m_7918_(3, 0, 0), crown.m_7918_(-2, -1, 1)})
                assertTrue(level.m_8055_(leaf).m_60713_(TCArcane.SILVERWOOD_LEAVES.get()), leaf.toString());
            // The spot one out on x and two below the crown is the narrowing at the bottom of the
            // crown described above.
            assertTrue(level.m_8055_(crown.m_7918_(1, -2, 0)).m_60795_());
        }
    }

    @Test void saplingsStayWhenDarkOnBadSoilOrWithoutRoom() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            MagicalSaplingBlock silverwood = TCArcane.SILVERWOOD_SAPLING.get(), greatwood = TCArcane.GREATWOOD_SAPLING.get();
            // Under a roof the light is too low for a random tick to do anything.
            level.m_7731_(new BlockPos(0, 90, 0), Blocks.f_50069_.m_49966_(), 3);
            assertEquals(silverwood, grow(level, new BlockPos(0, 65, 0), silverwood, Blocks.f_50493_));
            // The stage is still 0, so the darkness stopped even the first step of growth.
            assertEquals(0, (int) level.m_8055_(new BlockPos(0, 65, 0)).m_61143_(MagicalSaplingBlock.STAGE));
            // On stone, or with stone 5 up the silverwood trunk or 3 over every greatwood column, the sapling comes back and nothing is built.
            assertEquals(silverwood, grow(level, new BlockPos(20, 65, 0), silverwood, Blocks.f_50069_));
            level.m_7731_(new BlockPos(40, 70, 0), Blocks.f_50069_.m_49966_(), 3);
            assertEquals(silverwood, grow(level, new BlockPos(40, 65, 0), silverwood, Blocks.f_50493_));
            // The 3 by 3 stone slab at Y 68 spans x 59 to 61 and z -1 to 1, which covers every 2x2
            // footprint that can hold the sapling at 60, 0, so every possible trunk is blocked.
            for (int x = 59; x <= 61; x++) for (int z = -1; z <= 1; z++) level.m_7731_(new BlockPos(x, 68, z), Blocks.f_50069_.m_49966_(), 3);
            assertEquals(greatwood, grow(level, new BlockPos(60, 65, 0), greatwood, Blocks.f_50493_));
            // Counting starts at Y 66, one block above each sapling, so a sum of 0 means no log
            // was built above either failed sapling.
            assertEquals(0, column(level, new BlockPos(40, 66, 0), TCArcane.SILVERWOOD_LOG.get()) + column(level, new BlockPos(60, 66, 0), TCArcane.GREATWOOD_LOG.get()));
        }
    }

    /** Starts the world with these weights in its config; the overworld regions' weights by name. */
    private Map<String, Integer> regions(int forest, int taint) throws IOException {
        config("[world_generation]\nmagical_forest_biome_weight = " + forest + "\ntaint_biome_weight = " + taint + "\n");
        // A TreeMap gives a fixed key order, although the assertions compare by content.
        Map<String, Integer> weights = new TreeMap<>();
        try (TestServer server = new TestServer(world)) {
            for (Region region : Regions.get(RegionType.OVERWORLD)) {
                weights.put(region.getName().toString(), region.getWeight());
                // Each region is the vanilla layout with the forest given to its own biome.
                region.addBiomes(server.server().m_129783_().m_9598_().m_175515_(Registries.f_256952_), point -> {});
                assertEquals(Map.of(Biomes.f_48205_, ResourceKey.m_135785_(Registries.f_256952_, region.getName())), region.replacements());
            }
        }
        return weights;
    }

    @Test void overworldBiomeRegionsTakeTheirWeightsFromTheConfigOfEachStart() throws IOException {
        assertEquals(Map.of("thaumcraft:magical_forest", 7, "thaumcraft:tainted_land", 3), regions(7, 3));
        // Weights are capped at 10000, and a new start rereads them.
        assertEquals(Map.of("thaumcraft:magical_forest", 0, "thaumcraft:tainted_land", 10000), regions(0, 12345));
    }
}
