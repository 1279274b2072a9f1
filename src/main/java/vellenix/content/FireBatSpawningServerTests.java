/*
 * Game tests that check fire bat spawning against a live server level. The first test checks
 * weight over a fixed set of biomes on three neighbouring dates. It then drives potentialSpawns
 * with real events to check the resulting pool row and the config switch. The second test builds a
 * closed box, then checks the registered placement rule and maySpawn under changed config and
 * difficulty. Each test restores the settings and blocks it changes in a finally block.
 */
package vellenix.content;

import java.time.MonthDay;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.config.TCConfig;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class FireBatSpawningServerTests {
    @GameTest(template = "wand_test_empty")
    public static void fireBatNaturalPoolsAndSeason(final GameTestHelper ctx) {
        // Resolves each key through the biome registry into a holder whose tags can be checked.
        final var biomes = ctx.m_177100_().m_9598_().m_175515_(Registries.f_256952_);
        for (final var key : List.of(Biomes.f_48209_, Biomes.f_48202_, Biomes.f_48205_, Biomes.f_48206_,
            Biomes.f_48222_, Biomes.f_48200_, Biomes.f_48201_, Biomes.f_48175_, Biomes.f_48199_, Biomes.f_48203_,
            TCBiomes.MAGICAL_FOREST)) {
            final var biome = biomes.m_246971_(key);
            final boolean nether = biome.m_203656_(BiomeTags.f_207612_);
            // Expected values mirror weight: f_48201_ gives 1 and other nether-tagged biomes give
            // 41, whatever the date.
            final int netherWeight = key.equals(Biomes.f_48201_) ? 1 : 41;
            // A non-nether biome earns 5 only on MonthDay.of(10, 31), and only through these three
            // tags or f_48202_; the day before and the day after must give 0.
            final boolean seasons = biome.m_203656_(BiomeTags.f_207611_)
                || biome.m_203656_(BiomeTags.f_207609_) || biome.m_203656_(BiomeTags.f_207610_)
                || key.equals(Biomes.f_48202_);
            ctx.m_246336_(FireBatSpawning.weight(biome, MonthDay.of(10, 31)) == (nether ? netherWeight : seasons ? 5 : 0),
                "Nether calibration and Halloween biome identities: " + key.m_135782_());
            ctx.m_246336_(FireBatSpawning.weight(biome, MonthDay.of(10, 30)) == (nether ? netherWeight : 0),
                "No early seasonal spawning: " + key.m_135782_());
            ctx.m_246336_(FireBatSpawning.weight(biome, MonthDay.of(11, 1)) == (nether ? netherWeight : 0),
                "No late seasonal spawning: " + key.m_135782_());
        }

        final var level = ctx.m_177100_();
        final var pos = ctx.m_177449_(new BlockPos(3, 2, 3));
        // The pool assertions below expect weight 5 and groups of 1 to 2, which hold only if the
        // fixture position lies in f_48202_, so this is checked first.
        ctx.m_246336_(level.m_204166_(pos).m_203565_(Biomes.f_48202_), "Validation fixture uses actual plains biome");
        // The live BooleanValue is fetched by its path so the test can flip it; the cast requires
        // that entry to be a boolean value.
        final var enabled = (ForgeConfigSpec.BooleanValue) TCConfig.SERVER_SPEC.getValues().get("monster_spawning.spawn_fire_bats");
        final boolean old = enabled.get();
        try {
            enabled.set(true);
            final var event = new LevelEvent.PotentialSpawns(level, MobCategory.MONSTER, pos, WeightedRandomList.m_146332_());
            FireBatSpawning.potentialSpawns(event, MonthDay.of(10, 31));
            // Calling twice on the same event exercises the duplicate guard: the second call finds
            // the fire bat row and adds nothing.
            FireBatSpawning.potentialSpawns(event, MonthDay.of(10, 31));
            final var rows = event.getSpawnerDataList();
            // One row with weight 5, minimum 1 and maximum 2 matches the non-nether branch of
            // potentialSpawns.
            ctx.m_246336_(rows.size() == 1 && rows.get(0).f_48404_ == TCEntities.FIRE_BAT.get()
                && rows.get(0).m_142631_().m_146281_() == 5 && rows.get(0).f_48405_ == 1 && rows.get(0).f_48406_ == 2,
                "Actual seasonal pool has weight five, groups one to two and no duplicates");
            // With the switch off, a fresh event must stay empty, showing that the switch is read
            // on every call.
            enabled.set(false);
            final var disabled = new LevelEvent.PotentialSpawns(level, MobCategory.MONSTER, pos, WeightedRandomList.m_146332_());
            FireBatSpawning.potentialSpawns(disabled, MonthDay.of(10, 31));
            ctx.m_246336_(disabled.getSpawnerDataList().isEmpty(), "Live disabled config prevents future additions");
        } finally {
            // Restored whatever happens in the try block, so the switch does not stay changed for
            // later tests.
            enabled.set(old);
        }
        passed(ctx, "pools-season-config");
    }

    @GameTest(template = "wand_test_empty", timeoutTicks = 100)
    public static void fireBatRegisteredSpawnPlacement(final GameTestHelper ctx) {
        final var level = ctx.m_177100_();
        // The loop spans x and z from -3 to 3 and y from -1 to 3 around this floor position, a 7
        // by 5 by 7 box.
        final var floor = ctx.m_177449_(new BlockPos(3, 3, 3));
        final var old = new LinkedHashMap<BlockPos, BlockState>();
        for (final var mutable : BlockPos.m_121940_(floor.m_7918_(-3, -1, -3), floor.m_7918_(3, 3, 3))) {
            final var pos = mutable.m_7949_();
            // Each prior state is stored before it is overwritten so the finally block can put it
            // back.
            old.put(pos, level.m_8055_(pos));
            // The ring at x or z distance 3, plus the layer below the floor and the layer 3 above
            // it, become f_50069_; the 5 by 3 by 5 interior becomes f_50016_.
            final boolean wall = Math.abs(pos.m_123341_() - floor.m_123341_()) == 3
                || Math.abs(pos.m_123343_() - floor.m_123343_()) == 3
                || pos.m_123342_() == floor.m_123342_() - 1 || pos.m_123342_() == floor.m_123342_() + 3;
            level.m_7731_(pos, wall ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
        }

        // The checks run after a delay of 15 ticks, within the 100-tick timeout, with the rebuilt
        // box already in place.
        ctx.m_177306_(15, () -> {
            final var enabled = (ForgeConfigSpec.BooleanValue) TCConfig.SERVER_SPEC.getValues()
                .get("monster_spawning.spawn_fire_bats");
            final boolean oldEnabled = enabled.get();
            final var oldDifficulty = level.m_46791_();
            try {
                enabled.set(true);
                // NORMAL difficulty is needed because maySpawn rejects PEACEFUL outright.
                level.m_7654_().m_129827_(Difficulty.NORMAL, true);
                // Zero light makes the light check in maySpawn pass for every random draw, so seed
                // 0 cannot make that check fail.
                ctx.m_246336_(level.m_46803_(floor) == 0, "Enclosed fixture has zero light");
                // Confirms a placement is registered for the fire bat type, so the m_217074_ calls
                // below exercise that registration.
                ctx.m_246336_(SpawnPlacements.m_21752_(TCEntities.FIRE_BAT.get()) == SpawnPlacements.Type.ON_GROUND,
                    "Natural placement registration is active");
                ctx.m_246336_(SpawnPlacements.m_217074_(TCEntities.FIRE_BAT.get(), level, MobSpawnType.NATURAL,
                    floor, RandomSource.m_216335_(0L)), "Registered rule admits a dark supported position");
                // Turning the switch off must make the same registered rule fail at the same dark
                // position.
                enabled.set(false);
                ctx.m_246336_(!SpawnPlacements.m_217074_(TCEntities.FIRE_BAT.get(), level, MobSpawnType.NATURAL,
                    floor, RandomSource.m_216335_(0L)), "Disabled natural spawning is rejected by placement rule too");
                enabled.set(true);
                // With the switch back on, PEACEFUL difficulty isolates the difficulty check in
                // maySpawn.
                level.m_7654_().m_129827_(Difficulty.PEACEFUL, true);
                ctx.m_246336_(!FireBatSpawning.maySpawn(TCEntities.FIRE_BAT.get(), level, MobSpawnType.NATURAL,
                        floor, RandomSource.m_216335_(0L)),
                    "Peaceful difficulty cannot spawn hostile bats");
            } finally {
                enabled.set(oldEnabled);
                level.m_7654_().m_129827_(oldDifficulty, true);
                // Blocks are restored in the saved insertion order, which LinkedHashMap keeps.
                old.forEach((pos, state) -> level.m_7731_(pos, state, 3));
            }
            passed(ctx, "registered-placement-darkness-config");
        });
    }

    /**
     * Logs which slice passed, then ends the test through m_177412_.
     */
    private static void passed(final GameTestHelper ctx, final String slice) {
        VelleNix.LOGGER.info("Fire bat spawning PASS: {}", slice);
        ctx.m_177412_();
    }
}
