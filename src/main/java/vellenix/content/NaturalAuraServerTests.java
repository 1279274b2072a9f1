/*
 * Game tests that build each natural structure on prepared terrain and assert the resulting
 * blocks, block entities and saved data. The mound and hilltop tests lay support blocks, call the
 * generators with fixed or rigged random sources, and read back placed states, chests and spawner
 * entity ids. The third test round-trips a Pending queue through save and load, then places a wild
 * aura node with the rarity setting temporarily changed. Every check pairs a condition with a
 * failure message, and each test ends by logging its name and marking success through pass.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.config.TCConfig;

/** Server-side checks for the natural mound, hilltop structure, loot, and wild-node creation. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class NaturalAuraServerTests {
    /**
     * Works at absolute y 91 in the test area; the layer written at y 99 spans 19 by 19 columns (0
     * through 18) as the prepared surface for the generator.
     */
    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void naturalMoundPlanAndLoot(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos absolute = test.m_177449_(new BlockPos(2, 0, 2));
        BlockPos origin = new BlockPos(absolute.m_123341_(), 91, absolute.m_123343_());
        for (int x = 0; x <= 18; x++) for (int z = 0; z <= 18; z++)
            level.m_46597_(origin.m_7918_(x, 8, z), Blocks.f_50440_.m_49966_());
        // Exact write count of the ordered plan; any added or dropped write changes 2441.
        test.m_246336_(LegacyMound.plan().size() == 2441, "Complete ordered old mound writes are present");
        test.m_246336_(LegacyMound.plan().stream().anyMatch(w -> w.state().m_60713_(Blocks.f_50225_)),
                "Carved stone brick metadata is migrated");

        // Every nextInt(3) returns 0 to force the trapped branch, while other bounds fall through
        // to seed 42, so the remaining rolls repeat from run to run.
        LegacyRandomSource forcedTrap = new LegacyRandomSource(42L) {
            @Override public int m_188503_(int bound) {
                return bound == 3 ? 0 : super.m_188503_(bound); // Entry switch case zero.
            }
        };
        test.m_246336_(LegacyMound.generate(level, origin, forcedTrap),
                "Mound accepts its five terrain probes");
        // Offsets are relative to origin: the trapped chest sits one above and its buried block
        // one below, at (10, 1, 9) and (10, -1, 9).
        test.m_246336_(level.m_8055_(origin.m_7918_(10, 1, 9)).m_60713_(Blocks.f_50325_)
                        && level.m_8055_(origin.m_7918_(10, -1, 9)).m_60713_(Blocks.f_50077_),
                "Original trapped chest and buried TNT branch");
        // The chest must already hold items right after generation, without any player opening it.
        test.m_246336_(level.m_7702_(origin.m_7918_(10, 1, 9)) instanceof ChestBlockEntity chest
                        && !chest.m_7983_(), "Dungeon chest is immediately populated from old pool");
        for (int z : new int[]{7, 11}) test.m_246336_(level.m_8055_(origin.m_7918_(9, 1, z)).m_60734_()
                instanceof EldritchLootBlock, "Both rarity-selected loot containers placed");
        // Spawners sit at (4, 5, 4) and (4, 5, 14); the entity id is read from each block entity's
        // saved tag under SpawnData, then entity, then id.
        for (int z : new int[]{4, 14}) {
            SpawnerBlockEntity spawner = (SpawnerBlockEntity) level.m_7702_(origin.m_7918_(4, 5, z));
            CompoundTag data = spawner.m_187482_();
            String id = data.m_128469_("SpawnData").m_128469_("entity").m_128461_("id");
            test.m_246336_(id.equals(z == 4 ? "minecraft:skeleton" : "minecraft:zombie"),
                    "Original skeleton and zombie spawners");
        }
        // 32 blocks along x from origin lies outside the prepared 0 to 18 layer, so the terrain
        // check must fail before anything is written.
        BlockPos invalid = origin.m_7918_(32, 0, 0);
        test.m_246336_(!LegacyMound.generate(level, invalid, RandomSource.m_216335_(1L)),
                "Invalid terrain rejects mound before writing");
        pass(test, "mound-plan-loot-spawners");
    }

    /**
     * Ground is at y 100; the 9 by 9 layer at y 99, from -4 to 4 around it, gives the hill its
     * support.
     */
    @GameTest(template = "tree_test_empty", timeoutTicks = 200)
    public static void naturalHilltopGeometryAndChest(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos absolute = test.m_177449_(new BlockPos(8, 0, 8));
        BlockPos ground = new BlockPos(absolute.m_123341_(), 100, absolute.m_123343_());
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++)
            level.m_46597_(ground.m_7918_(x, -1, z), Blocks.f_50069_.m_49966_()); // Solid support.
        // y 84 is one below the minimum of 85 named in the message, so generation must refuse.
        test.m_246336_(!HilltopStones.generate(level, new BlockPos(ground.m_123341_(), 84, ground.m_123343_()),
                RandomSource.m_216335_(1L)), "Old minimum hill elevation is 85");
        test.m_246336_(HilltopStones.generate(level, ground, RandomSource.m_216335_(27L)),
                "Hilltop generates on level valid high terrain");
        // Counts floor blocks of the three accepted kinds across the 7 by 7 square at ground
        // level: 49 cells minus 4 corners gives the expected 45.
        int tiles = 0;
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            var state = level.m_8055_(ground.m_7918_(x, 0, z));
            if (state.m_60713_(Blocks.f_50080_) || state.m_60713_(TCEldritch.OBSIDIAN_TILE.get())
                    || state.m_60713_(Blocks.f_50085_)) tiles++;
        }
        test.m_246336_(tiles == 45, "Seven-square floor excludes four corners");
        // The chest is two above the ground centre, while the spawner checked next sits at the
        // centre itself.
        test.m_246336_(level.m_7702_(ground.m_6630_(2)) instanceof ChestBlockEntity chest
                && !chest.m_7983_(), "Two old dungeon fills supply the central chest");
        SpawnerBlockEntity spawner = (SpawnerBlockEntity) level.m_7702_(ground);
        test.m_246336_(spawner.m_187482_().m_128469_("SpawnData").m_128469_("entity").m_128461_("id")
                .equals("thaumcraft:wisp"), "Central spawner produces TC4 wisps");
        // Checks four positions two above ground, at x of -3 and 3 paired with z of -1 and 1.
        for (int x : new int[]{-3, 3}) for (int z : new int[]{-1, 1})
            test.m_246336_(ObsidianTotemBlock.isTotem(level.m_8055_(ground.m_7918_(x, 2, z))),
                    "Outer columns have at least two totem segments");
        pass(test, "hilltop-geometry-chest-spawner");
    }

    @GameTest(template = "wand_test_empty")
    public static void naturalAuraQueueAndWildNode(GameTestHelper test) {
        // The negative key checks that signed packed chunks survive the round-trip; map equality
        // ignores insertion order.
        NaturalAuraQueue.Pending pending = new NaturalAuraQueue.Pending();
        pending.entries.put(12L, 34L);
        pending.entries.put(-56L, 78L);
        // Saves into a fresh tag and loads it back; any malformed field would make load clear
        // entries, failing the equality.
        NaturalAuraQueue.Pending restored = NaturalAuraQueue.Pending.load(pending.m_7176_(new CompoundTag()));
        test.m_246336_(restored.entries.equals(pending.entries),
                "Queue preserves signed chunks and deterministic seeds");

        TCConfig.Server config = TCConfig.SERVER;
        // The previous rarity is restored in finally even when a check throws, so later tests see
        // the configured value.
        int previous = config.nodeRarity.get();
        try {
            config.nodeRarity.set(1);
            ServerLevel level = test.m_177100_();
            ChunkPos chunk = new ChunkPos(test.m_177449_(new BlockPos(0, 0, 0)));
            // With every nextInt returning 0, each bounded choice takes its first option, which
            // makes the placement position predictable.
            LegacyRandomSource random = new LegacyRandomSource(91L) {
                @Override public int m_188503_(int bound) { return 0; } // Every bounded roll returns zero.
            };
            // The first call passes true and must return false, since the message expects an
            // existing aura to suppress placement.
            test.m_246336_(!NaturalAuraStructures.wildNode(level, chunk, random, true),
                    "Existing aura suppresses wild placement and preserves old false return");
            // Uses the chunk's minimum block x and z; clearing y 5 to 10 there gives the search an
            // open column, and the node is expected at y 6.
            int x = chunk.m_45604_(), z = chunk.m_45605_();
            for (int y = 5; y <= 10; y++) level.m_46597_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_());
            test.m_246336_(NaturalAuraStructures.wildNode(level, chunk, random, false)
                    && level.m_7702_(new BlockPos(x, 6, z)) instanceof AuraNodeBlockEntity node
                    && node.aspects().total() > 0L,
                    "Wild search starts at old Y=5 and creates real node at first air above");
            // Looks up thaumcraft:natural_aura in a registry from the level's registry access to
            // confirm the feature is registered at runtime.
            test.m_246336_(level.m_9598_().m_175515_(Registries.f_256988_)
                            .m_7804_(ResourceLocation.parse("thaumcraft:natural_aura")),
                    "Natural dispatch feature is present in runtime registry");
        } finally {
            config.nodeRarity.set(previous);
        }
        pass(test, "queue-wild-node-registry");
    }

    /**
     * Logs the test name, then marks the test succeeded; each test calls it last, after all its
     * checks.
     */
    private static void pass(GameTestHelper test, String name) {
        LogUtils.getLogger().info("Natural aura test passed: {}", name);
        test.m_177412_();
    }
}
