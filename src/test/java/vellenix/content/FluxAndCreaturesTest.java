/*
 * Tests the flux fluids and the creatures tied to them inside a TestServer world. The fluids are
 * set with an explicit QUANTA value through the fluid helper and read back through quanta, which
 * returns 0 wherever that fluid is absent. The goo's random behaviour is driven without waiting
 * for chance: its tick method is called by hand with a RandomSource whose bounded draws come from
 * a lambda. Other tests spawn wisps, taintacles and pigs, tick the server, and check targets,
 * lifetimes, effects and drops. Stone floors and cups come from the stone helper, and pigs come
 * with a fixed sideways velocity so that any change to their motion is easy to see.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntUnaryOperator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import vellenix.aspect.TCAspects;
import vellenix.network.FirstGameplayInput;
import vellenix.network.TCNetwork;

class FluxAndCreaturesTest {
    @TempDir Path world;

    /**
     * This is generic over the entity type, so callers get back the concrete class they passed in,
     * such as Pig or WispEntity. The entity is positioned before it is added to the level.
     */
    private static <T extends Entity> T spawn(ServerLevel level, T entity, double x, double y, double z) {
        entity.m_6034_(x, y, z);
        level.m_7967_(entity);
        return entity;
    }

    private static void stone(ServerLevel level, BlockPos from, BlockPos to) {
        // BlockPos.m_121940_ walks every position in the box between the two corners, both
        // included. Each position is passed through m_7949_ before the block is set there.
        for (BlockPos pos : BlockPos.m_121940_(from, to)) level.m_7731_(pos.m_7949_(), Blocks.f_50069_.m_49966_(), 3);
    }

    private static void fluid(ServerLevel level, BlockPos pos, Block fluid, int quanta) {
        // The fluid is set from its default state with only QUANTA changed, so callers choose the
        // amount; 8 and 4 are the values used for a full block.
        level.m_7731_(pos, fluid.m_49966_().m_61124_(FiniteFluidBlock.QUANTA, quanta), 3);
    }

    private static int quanta(ServerLevel level, BlockPos pos, Block fluid) {
        // This gives 0 both when the block is some other fluid and when it is not a fluid at all,
        // so tests can ask about empty neighbours without a separate check.
        return level.m_8055_(pos).m_60713_(fluid) ? level.m_8055_(pos).m_61143_(FiniteFluidBlock.QUANTA) : 0;
    }

    /** A pig in the middle of the block, moving at one block a tick along x and z. */
    private static Pig pig(ServerLevel level, BlockPos in) {
        Pig pig = spawn(level, new Pig(EntityType.f_20510_, level), in.m_123341_() + 0.5, in.m_123342_(), in.m_123343_() + 0.5);
        // A velocity of (1, 0, 1) lets the goo check see that the motion was cleared to zero. Pigs
        // used elsewhere just keep this starting motion.
        pig.m_20256_(new Vec3(1, 0, 1));
        return pig;
    }

    @Test void gooAndLiquidDeathSpreadOverTheFloorAndActOnWhatWadesIn() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            // The floor reaches from x -8 to 16 and z -8 to 8 at y 64, so both fluids, at x 0 and
            // x 8, have room to spread on every side.
            stone(level, new BlockPos(-8, 64, -8), new BlockPos(16, 64, 8));
            BlockPos goo = new BlockPos(0, 65, 0), death = new BlockPos(8, 65, 0);
            fluid(level, goo, TCArcane.FLUX_GOO.get(), 8);
            fluid(level, death, TCArcane.LIQUID_DEATH.get(), 4);
            // After 7 ticks the 8-quanta goo must have reached its own block and all four side
            // neighbours; the checks only need each to hold more than 0.
            server.tick(7);
            for (BlockPos pos : new BlockPos[] {goo, goo.m_7918_(0, 0, -1), goo.m_7918_(0, 0, 1), goo.m_7918_(-1, 0, 0), goo.m_7918_(1, 0, 0)})
                assertTrue(quanta(level, pos, TCArcane.FLUX_GOO.get()) > 0, pos.toString());
            // Liquid death keeps its 4 quanta, one a block; the shares go to the spot itself, then north, south and west.
            for (BlockPos pos : new BlockPos[] {death, death.m_7918_(0, 0, -1), death.m_7918_(0, 0, 1), death.m_7918_(-1, 0, 0)})
                assertEquals(1, quanta(level, pos, TCArcane.LIQUID_DEATH.get()), pos.toString());
            // East of the liquid death gets nothing, because the 4 quanta ran out on the spot
            // itself and on north, south and west.
            assertEquals(0, quanta(level, death.m_7918_(1, 0, 0), TCArcane.LIQUID_DEATH.get()));
            // Full blocks in stone cups: goo stops what wades in and exhausts its vis; liquid death dissolves a health a quantum each tick.
            BlockPos gooCup = new BlockPos(0, 65, 20), deathCup = new BlockPos(4, 65, 20);
            // The stone fills y 64 and 65 from (-1, 19) to (5, 21). The two fluid blocks set next
            // replace the stone at their own places, so each fluid sits in a one-block hole walled
            // on all four sides.
            stone(level, new BlockPos(-1, 64, 19), new BlockPos(5, 65, 21));
            fluid(level, gooCup, TCArcane.FLUX_GOO.get(), 8);
            fluid(level, deathCup, TCArcane.LIQUID_DEATH.get(), 4);
            Pig wading = pig(level, gooCup), dissolving = pig(level, deathCup);
            // A single tick is enough for both fluids to act on the pigs standing in them.
            server.tick(1);
            assertEquals(Vec3.f_82478_, wading.m_20184_());
            // The goo's effect on the wading pig must have amplifier 2.
            assertEquals(2, wading.m_21124_(TCEffects.VIS_EXHAUST.get()).m_19564_());
            assertEquals(dissolving.m_21233_() - 4, dissolving.m_21223_());
        }
    }

    /** A random whose bounded draws the operator answers from the bound, and whose coin always comes up true. */
    private static RandomSource draws(IntUnaryOperator byBound) {
        return new RandomSource(1) {
            @Override public int m_188503_(int bound) { return byBound.applyAsInt(bound); }
            @Override public boolean m_188499_() { return true; }
        };
    }

    @Test void gooBreedsSlimesTaintsAndThinsIntoGas() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            FluxGooBlock block = TCArcane.FLUX_GOO.get();
            // Each row is quanta, slime draw, taint draw: 4 and 8 quanta with a slime draw of 0,
            // then 8 quanta with slime 1 and taint 0, then 2 quanta with slime 1.
            int[][] cases = {{4, 0, 0}, {8, 0, 0}, {8, 1, 0}, {2, 1, 0}};
            for (int i = 0; i < cases.length; i++) {
                // Each goo sits in its own stone cup, so it cannot flow.
                BlockPos pos = new BlockPos(i * 4, 65, 0);
                // The cup spans from one block below and beside the goo to one block beside it at
                // its own height: a 3-by-3 base plus a ring, with the middle replaced by the goo.
                stone(level, pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 0, 1));
                fluid(level, pos, block, cases[i][0]);
                int slime = cases[i][1], taint = cases[i][2];
                // The tick method is called directly with a scripted random. A draw with bound 25
                // returns the case's slime value, one with bound 50 returns its taint value, and
                // any other bound returns 0.
                block.m_213897_(level.m_8055_(pos), level, pos, draws(bound -> bound == 25 ? slime : bound == 50 ? taint : 0));
            }
            // 4 quanta breed a small slime and 8 a bigger one, each using up the goo.
            assertEquals(List.of(1, 2), level.m_45976_(ThaumicSlimeEntity.class, new AABB(-2, 60, -2, 16, 70, 2))
                    .stream().map(ThaumicSlimeEntity::slimeSize).toList());
            assertTrue(level.m_8055_(new BlockPos(0, 65, 0)).m_60795_() && level.m_8055_(new BlockPos(4, 65, 0)).m_60795_());
            // Without a slime, thick goo turns into taint fibres in a tainted column.
            assertTrue(level.m_8055_(new BlockPos(8, 65, 0)).m_60713_(TCArcane.TAINT_FIBRES.get()));
            assertTrue(level.m_204166_(new BlockPos(8, 65, 0)).m_203565_(TCBiomes.TAINTED_LAND));
            // Thin goo loses a quantum, which rises as flux gas.
            assertEquals(1, quanta(level, new BlockPos(12, 65, 0), block));
            assertTrue(level.m_8055_(new BlockPos(12, 66, 0)).m_60713_(TCArcane.FLUX_GAS.get()));
        }
    }

    @Test void wispsTakeTheirBiomesAspectAndTurnOnAttackersAndSmallTaintaclesWither() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            // Blocks 32 to 47 along x are eerie.
            Arrays.fill(level.sectionBiomes(2, 4, 0), level.m_9598_().m_175515_(Registries.f_256952_).m_246971_(TCBiomes.EERIE));
            // This wisp stands at x 0.5, outside the eerie stretch; the second stands at x 40.5,
            // inside it.
            WispEntity wisp = spawn(level, TCEntities.WISP.get().m_20615_(level), 0.5, 70, 0.5);
            WispEntity eerie = spawn(level, TCEntities.WISP.get().m_20615_(level), 40.5, 70, 0.5);
            Pig pig = pig(level, new BlockPos(4, 70, 0));
            SmallTaintacleEntity taintacle = spawn(level, TCEntities.SMALL_TAINTACLE.get().m_20615_(level), 20.5, 65, 0.5);
            // Hurting the wisp by 1 with a damage source built from the pig makes that pig the
            // wisp's target after one tick.
            wisp.m_6469_(level.m_269111_().m_269333_(pig), 1);
            server.tick(1);
            assertTrue(TCAspects.catalog().find(wisp.aspectTag()).isPresent());
            // The eerie wisp's aspect must be one of these six tags; the message shows the tag it
            // actually got.
            assertTrue(List.of("tenebrae", "exanimis", "perditio", "alienis", "venenum", "mortuus").contains(eerie.aspectTag()), eerie.aspectTag());
            assertEquals(pig, wisp.m_5448_());
            // A small taintacle lives 200 ticks and is then struck down; it never spawns naturally.
            server.tick(199);
            assertTrue(taintacle.m_6084_());
            server.tick(1);
            assertFalse(taintacle.m_6084_());
            // This check is made with the NATURAL spawn type; it must be refused.
            assertFalse(taintacle.m_5545_(level, MobSpawnType.NATURAL));
        }
    }

    @Test void theDeathGazeWithersWhatThePlayerLooksAtOnceTheyPlay() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            ServerPlayer player = server.player();
            // The player stands at the origin looking south (+z).
            player.m_6034_(0.5, 65, 0.5);
            // A duration of 10000 outlasts every tick in this test, so the effect cannot run out
            // partway through.
            player.m_7292_(new MobEffectInstance(TCEffects.DEATH_GAZE.get(), 10000, 0));
            Pig ahead = pig(level, new BlockPos(0, 65, 6));
            Pig far = pig(level, new BlockPos(0, 65, 12));
            Pig aside = pig(level, new BlockPos(6, 65, 6));
            // The pigs stand at 6 ahead, 12 ahead, 6 ahead and 6 across (45 degrees off the look),
            // and 6 behind. Only the first lies within 8 blocks and about 21 degrees.
            Pig behind = pig(level, new BlockPos(0, 65, -6));
            server.tick(10);
            // Before the player's first gameplay input reaches the server, the gaze does nothing
            // even with the pig right in front of it.
            assertFalse(ahead.m_21023_(MobEffects.f_19615_));
            // The packet is handed straight to the channel as if it came from this player, which
            // switches the gaze on.
            TCNetwork.CHANNEL.receiveFromClient(player, new FirstGameplayInput());
            server.tick(10);
            // Reach is 8 blocks at amplifier 0, within about 21 degrees of the look.
            assertTrue(ahead.m_21023_(MobEffects.f_19615_));
            assertEquals(player, ahead.m_21232_());
            assertFalse(far.m_21023_(MobEffects.f_19615_) || aside.m_21023_(MobEffects.f_19615_) || behind.m_21023_(MobEffects.f_19615_));
            // Each amplifier adds 3 blocks.
            player.m_7292_(new MobEffectInstance(TCEffects.DEATH_GAZE.get(), 10000, 2));
            server.tick(10);
            // At amplifier 2 the reach is 8 + 2 × 3 = 14 blocks, enough for the pig 12 blocks
            // ahead.
            assertTrue(far.m_21023_(MobEffects.f_19615_));
        }
    }

    @Test void aKilledCultistPortalDropsItsLootTablesPrimordialPearlAsTheSpecialItem() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            ServerPlayer player = server.player();
            player.m_6034_(4.5, 65, 0.5);
            CultistPortalEntity portal = spawn(level, TCEntities.CULTIST_PORTAL.get().m_20615_(level), 0.5, 65, 0.5);
            // A 1000-point hit from a player source is expected to kill the portal at once, so its
            // drops are in the world without any ticking.
            assertTrue(portal.m_6469_(level.m_269111_().m_269075_(player), 1000.0F));
            List<ItemEntity> drops = level.m_45976_(ItemEntity.class, new AABB(-8, 56, -8, 8, 80, 8));
            // Exactly one item entity lies in the box around the portal, so the loot gives the
            // pearl and nothing else.
            assertEquals(1, drops.size());
            assertTrue(drops.get(0) instanceof SpecialItemEntity);
            assertTrue(drops.get(0).m_32055_().m_150930_(TCItems.PRIMORDIAL_PEARL.get()));
            assertEquals(1, drops.get(0).m_32055_().m_41613_());
        }
    }
}
