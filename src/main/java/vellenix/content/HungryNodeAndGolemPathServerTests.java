/*
 * Server game tests for two behaviours: a hungry aura node that damages nearby players and grants
 * a per-player immunity after an unbroken damage streak, and golem goals and routes that must
 * refuse targets they could not walk back home from. Each test places blocks and entities in the
 * helper's level, then drives either node.tick() or a golem goal's m_8036_, m_8056_, m_8037_ and
 * m_8041_ calls by hand, and asserts with m_246336_. The golem tests share a platform from
 * buildPlatformWithPit and golems from spawnGolem, whose home cell and face the routing code
 * reads. Every spawned entity, and each placed node, is removed in a finally block, so a failed
 * assertion does not leave it in the level.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/**
 * The tests are registered under the "thaumcraft" namespace, and PrefixGameTestTemplate(false)
 * keeps the template name "wand_test_empty" from being prefixed with the class name.
 */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class HungryNodeAndGolemPathServerTests {

    /**
     * Builds a player for the node tests whose health the node can lower while the test refills it
     * each tick. The UUID comes from UUID.nameUUIDFromBytes over the name, so "HungryAlice" and
     * "HungryBob" always get different, repeatable ids, which hungryPlayers() uses as keys.
     */
    private static FakePlayer survivalPlayer(ServerLevel level, BlockPos pos, String name) {
        FakePlayer player = new FakePlayer(level, new GameProfile(
                UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name)) {
            // The anonymous subclass returns false from m_6673_ for every DamageSource passed in.
            @Override
            public boolean m_6673_(DamageSource source) {
                return false;
            }
        };
        player.m_143403_(GameType.SURVIVAL);
        // Centres the player in the block, so pos (3,3,3) puts it at (3.5,3.5,3.5), the same point
        // the tests later use for "inside the node".
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        player.m_21153_(player.m_21233_());
        return player;
    }

    /**
     * Spawns a wooden golem with one core, standing at its home cell: x and z are centred on the
     * block and y is the cell's base height.
     */
    private static GolemEntity spawnGolem(ServerLevel level, BlockPos home, Direction face, GolemCoreType core) {
        GolemEntity golem = TCEntities.GOLEM.get().m_20615_(level);
        golem.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0.0F, 0.0F);
        GolemConfiguration config = new GolemConfiguration(GolemMaterial.WOOD, true);
        config.installCore(core);
        golem.state().configure(config);
        golem.state().home(home, face);
        golem.state().owner("PathTest");
        // Runs after configure, home and owner are all set on state(), so the refresh sees the
        // installed core and the home. Health is then restored to the maximum.
        golem.refreshConfiguration();
        golem.m_21153_(golem.m_21233_());
        golem.m_6853_(true);
        level.m_7967_(golem);
        return golem;
    }

    /**
     * Lays out a 9x9 area, x and z from 0 to 8, above origin. Each column is reset up to y=6, then
     * layers y=0..2 are filled, so the walkable surface is y=3. The two pit columns (5,4) and
     * (6,4) get only layer 0, so standing there means y=1. For example, the pit item at
     * origin+(5,1,4) is two blocks below home at origin+(3,3,4).
     */
    private static void buildPlatformWithPit(ServerLevel level, BlockPos origin) {
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 8; z++) {
                for (int y = 0; y <= 6; y++) level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                level.m_7731_(origin.m_7918_(x, 0, z), Blocks.f_50069_.m_49966_(), 2);
                // x=5..6, z=4 is exactly two blocks below the flat floor. A golem can step into it,
                // but cannot climb back out of it.
                boolean pit = (x == 5 || x == 6) && z == 4;
                if (!pit) {
                    level.m_7731_(origin.m_7918_(x, 1, z), Blocks.f_50069_.m_49966_(), 2);
                    level.m_7731_(origin.m_7918_(x, 2, z), Blocks.f_50069_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Checks the immunity cycle: 200 straight ticks of damage (10 s) grant 100 ticks (5 s) of
     * immunity to that player only. The immunity reaches a client copy through the sync tag, and
     * it ends on the 101st tick.
     */
    @GameTest(template = "wand_test_empty")
    public static void hungryNodeTenSecondDamageGrantsFiveSecondPlayerImmunity(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        // m_177449_ turns the template-relative (3,3,3) into an absolute position. The cast on the
        // next lines works only because the block placed there carries an AuraNodeBlockEntity.
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 2);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.m_7702_(pos);
        // The node is set to 30 of "aer", with type HUNGRY, null, the id "hungry-immunity" and
        // false.
        node.configure(new AspectAmounts().add(TCAspects.catalog().require("aer"), 30),
                AuraNodeType.HUNGRY, null, "hungry-immunity", false);
        FakePlayer alice = survivalPlayer(level, pos, "HungryAlice");
        FakePlayer bob = survivalPlayer(level, pos, "HungryBob");
        level.m_8834_(alice);
        level.m_8834_(bob);

        // An item near the node and Bob kept out of range during the first half of the warmup.
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 5.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5,
                new ItemStack(Items.f_42594_));
        // Zeroes the item's velocity so any motion seen later comes from the node's pull.
        item.m_20256_(Vec3.f_82478_);
        level.m_7967_(item);
        // Bob starts 8 blocks away on x while Alice and the item are within range. He joins at
        // tick 100, so his streak can reach only 100 ticks, half the threshold.
        bob.m_6034_(pos.m_123341_() + 8.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        try {
            int aliceHitsDuringWarmup = 0;
            // 200 iterations at 20 ticks per second model the 10-second warm-up. Refilling both
            // healths before each node.tick() means any drop in health is that tick's hit.
            for (int tick = 0; tick < 200; tick++) {
                // Move Bob onto the node at the midpoint of the warmup.
                if (tick == 100) bob.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
                alice.m_21153_(alice.m_21233_());
                bob.m_21153_(bob.m_21233_());
                // The test steps the f_19802_ counter down itself once per simulated tick. This
                // produces the one-hit-per-10-ticks cadence counted below.
                if (alice.f_19802_ > 0) alice.f_19802_--;
                if (bob.f_19802_ > 0) bob.f_19802_--;
                float before = alice.m_21223_();
                node.tick();
                if (alice.m_21223_() < before) aliceHitsDuringWarmup++;
                // Immunity may be granted only on the final iteration, tick 199, so every earlier
                // tick must leave Alice non-immune. The check is skipped on the last tick.
                if (tick < 199) {
                    test.m_246336_(!node.hungryPlayers().isImmune(alice.m_20148_()),
                            "Alice must not become immune before 10 seconds (tick=" + tick + ")");
                }
            }
            // The player's invulnerability frames allow one hit per 10 ticks, so 200 ticks yield 20 hits.
            test.m_246336_(aliceHitsDuringWarmup == 20,
                    "Expected 20 vanilla-cadence hits over 10s, got " + aliceHitsDuringWarmup);
            test.m_246336_(node.hungryPlayers().isImmune(alice.m_20148_()),
                    "Alice must be immune after 10 seconds of continuous damage");
            // Exactly 100 ticks remaining means none of the window has been used yet when the
            // warm-up ends.
            test.m_246336_(node.hungryPlayers().remainingImmunityTicks(alice.m_20148_()) == 100,
                    "Immunity must last 100 ticks (5s)");
            test.m_246336_(!node.hungryPlayers().isImmune(bob.m_20148_()),
                    "Bob must not share Alice's immunity");

            // Serialises the node with m_5995_ and loads the tag into a fresh AuraNodeBlockEntity
            // through m_142466_. This proves the per-player immunity travels in the sync data
            // rather than only in server memory.
            CompoundTag syncTag = node.m_5995_();
            AuraNodeBlockEntity clientMirror = new AuraNodeBlockEntity(pos, node.m_58900_());
            clientMirror.m_142466_(syncTag);
            test.m_246336_(clientMirror.hungryPlayers().isImmune(alice.m_20148_()),
                    "Client mirror must receive Alice's immunity");
            test.m_246336_(!clientMirror.hungryPlayers().isImmune(bob.m_20148_()),
                    "Client mirror must not mark Bob immune");

            int aliceHitsDuringImmunity = 0, bobHitsDuringAliceImmunity = 0;
            // Velocity is cleared again so the x-velocity check after this loop reflects pull
            // during Alice's immunity. The item sits at +5.5 on x, so a pull toward the node makes
            // x-velocity negative, hence the test for less than -0.1.
            item.m_20256_(Vec3.f_82478_);
            // These 100 iterations cover the whole immunity window. tickClient() is called once
            // per node.tick() so the mirror counts down in step with the server, and it must still
            // report immunity on each tick, including the 100th.
            for (int tick = 0; tick < 100; tick++) {
                alice.m_21153_(alice.m_21233_());
                bob.m_21153_(bob.m_21233_());
                if (alice.f_19802_ > 0) alice.f_19802_--;
                if (bob.f_19802_ > 0) bob.f_19802_--;
                float aliceBefore = alice.m_21223_();
                float bobBefore = bob.m_21223_();
                node.tick();
                clientMirror.hungryPlayers().tickClient();
                test.m_246336_(clientMirror.hungryPlayers().isImmune(alice.m_20148_()),
                        "Client immunity must persist on immune tick " + tick);
                if (alice.m_21223_() < aliceBefore) aliceHitsDuringImmunity++;
                if (bob.m_21223_() < bobBefore) bobHitsDuringAliceImmunity++;
            }
            test.m_246336_(aliceHitsDuringImmunity == 0,
                    "Alice must take 0 damage during 5-second immunity, got " + aliceHitsDuringImmunity);
            // Bob has been on the node since warm-up tick 100 and holds no immunity of his own, so
            // he must keep being hit while Alice is protected.
            test.m_246336_(bobHitsDuringAliceImmunity > 0,
                    "Bob must continue taking damage during Alice's immunity");
            // Pulling non-player entities is unaffected by player immunity.
            test.m_246336_(item.m_20184_().f_82479_ < -0.1, "Non-player item pull must remain active during player immunity");

            // One tick after the 100-tick window, immunity is gone and damage resumes.
            alice.m_21153_(alice.m_21233_());
            // Clears Alice's counter so the resume check cannot miss a hit because of frames left
            // over from the last loop.
            alice.f_19802_ = 0;
            float beforeResume = alice.m_21223_();
            // This is the 101st tick after immunity began. Server and mirror must both drop it on
            // this same tick, and the node must hit Alice again.
            node.tick();
            clientMirror.hungryPlayers().tickClient();
            test.m_246336_(!node.hungryPlayers().isImmune(alice.m_20148_()),
                    "Alice immunity must expire after 5 seconds");
            test.m_246336_(!clientMirror.hungryPlayers().isImmune(alice.m_20148_()),
                    "Client immunity must expire in lockstep");
            test.m_246336_(alice.m_21223_() < beforeResume, "Hungry node must resume damaging Alice after 5 seconds");
        } finally {
            // Runs even when an assertion throws, so the players, the item and the node block do
            // not remain for later tests.
            alice.m_146870_(); bob.m_146870_(); item.m_146870_(); level.m_7471_(pos, false);
        }
        test.m_177412_();
    }

    /**
     * Proves the streak needs unbroken damage. 120 ticks inside, then 20 ticks at 5 blocks away,
     * then 120 more inside add up to 240 ticks of damage, above the 200 needed. Immunity may
     * appear only if the streak were kept across the gap.
     */
    @GameTest(template = "wand_test_empty")
    public static void hungryNodeInterruptedDamageResetsStreak(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos pos = test.m_177449_(new BlockPos(3, 3, 3));
        level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 2);
        AuraNodeBlockEntity node = (AuraNodeBlockEntity) level.m_7702_(pos);
        node.configure(new AspectAmounts().add(TCAspects.catalog().require("aer"), 30),
                AuraNodeType.HUNGRY, null, "hungry-reset", false);
        FakePlayer player = survivalPlayer(level, pos, "HungryReset");
        level.m_8834_(player);
        try {
            // 120 ticks is 6 s, below the 10 s threshold, so no immunity can form in this first
            // stay.
            for (int tick = 0; tick < 120; tick++) { // six seconds inside the node
                player.m_21153_(player.m_21233_());
                if (player.f_19802_ > 0) player.f_19802_--;
                node.tick();
            }
            player.m_6034_(pos.m_123341_() + 5.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            // Health is not refilled here because the player is out of range and should take no
            // damage. The counter is still stepped so it is at zero when the player returns.
            for (int tick = 0; tick < 20; tick++) { // one second outside the node
                if (player.f_19802_ > 0) player.f_19802_--;
                node.tick();
            }
            // The count must already be 0 after the 20 ticks away, so the second stay starts fresh
            // and can reach only 120 ticks.
            test.m_246336_(node.hungryPlayers().continuousDamageTicks(player.m_20148_()) == 0,
                    "Leaving damage zone for 1s must clear streak");
            player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
            for (int tick = 0; tick < 120; tick++) { // six more seconds inside the node
                player.m_21153_(player.m_21233_());
                if (player.f_19802_ > 0) player.f_19802_--;
                node.tick();
            }
            test.m_246336_(!node.hungryPlayers().isImmune(player.m_20148_()),
                    "Interrupted damage must not trigger 5s immunity");
        } finally {
            player.m_146870_(); level.m_7471_(pos, false);
        }
        test.m_177412_();
    }

    /**
     * Verifies that the gather goal and GolemTaskRoute reject an item in the two-deep pit, choose
     * a flat-ground item instead, and plan a final leg that ends at home.
     */
    @GameTest(template = "wand_test_empty")
    public static void golemGatherPlansCompleteRoundTripAndSkipsUnreturnablePit(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(0, 1, 0));
        buildPlatformWithPit(level, origin);
        // The chest at (2,3,4) is directly west of home (3,3,4), which matches the EAST face
        // passed to spawnGolem.
        BlockPos chestPos = origin.m_7918_(2, 3, 4), home = origin.m_7918_(3, 3, 4);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 2);
        GolemEntity golem = spawnGolem(level, home, Direction.EAST, GolemCoreType.GATHER);
        // The closer item is two blocks under the floor, the farther one lies on flat ground.
        // The gather route must pick the reachable item and never the one in the pit.
        BlockPos pitItemPos = origin.m_7918_(5, 1, 4), flatItemPos = origin.m_7918_(3, 3, 7);
        // The pit item lies at (5,1,4), two blocks across and two down from home, so it is nearer
        // than the flat item at (3,3,7), three blocks away.
        ItemEntity pitItem = new ItemEntity(level, pitItemPos.m_123341_() + 0.5, pitItemPos.m_123342_(), pitItemPos.m_123343_() + 0.5, new ItemStack(Items.f_42415_, 2));
        pitItem.m_32061_();
        pitItem.m_6853_(true);
        level.m_7967_(pitItem);
        try {
            GolemGatherGoal gather = new GolemGatherGoal(golem);
            // f_19797_ is set before each m_8036_ call, and to a new value for the second call, so
            // the two calls see different values.
            golem.f_19797_ = 5;
            // With only the pit item present, m_8036_ must return false, because a golem that
            // walks in cannot path back home.
            test.m_246336_(!gather.m_8036_(), "Gather golem must refuse an item in a 2-block pit that cannot return home");

            ItemEntity flatItem = new ItemEntity(level, flatItemPos.m_123341_() + 0.5, flatItemPos.m_123342_(), flatItemPos.m_123343_() + 0.5, new ItemStack(Items.f_42616_, 3));
            flatItem.m_32061_();
            flatItem.m_6853_(true);
            level.m_7967_(flatItem);
            try {
                golem.f_19797_ = 10;
                // Now m_8036_ must succeed, so the nearer pit item must be skipped rather than
                // ending the search.
                test.m_246336_(gather.m_8036_(), "Gather golem must accept the returnable flat-ground item even when a closer pit item exists");
                gather.m_8056_();

                GolemTaskRoute route = new GolemTaskRoute(golem);
                // The pit item is listed first, so a true result with a flat-item target shows
                // planItems moves past unreturnable entries instead of stopping at the first one.
                test.m_246336_(route.planItems(List.of(pitItem, flatItem)), "Direct route planning skips pit item");
                test.m_246336_(route.target().equals(flatItemPos), "Work stop must target the flat item, not the pit item");
                // Moves the golem onto the item cell by hand to stand in for walking there.
                // advance() then moves the route on from the work stop.
                golem.m_7678_(flatItemPos.m_123341_() + 0.5, flatItemPos.m_123342_(), flatItemPos.m_123343_() + 0.5, 0, 0);
                route.advance(); // the golem has reached the item
                test.m_246336_(route.returning(), "Final leg of planned route must be the return-to-home leg");
                Path returnPath = route.current().path();
                // The return leg's Path must be complete (m_77403_) and its end node must equal
                // home, not merely come near it.
                test.m_246336_(returnPath != null && returnPath.m_77403_() && returnPath.m_77395_().m_77288_().equals(home),
                        "Return leg must reach the starting home position");
                // canReturnHome is checked directly on both cells. It must reject the pit standing
                // cell and accept the flat one, matching the route's choice.
                test.m_246336_(!route.canReturnHome(pitItemPos),
                        "Live return check must reject unreturnable pit cell");
                test.m_246336_(route.canReturnHome(flatItemPos),
                        "Live return check must accept returnable platform cell");
                route.clear();
                // The route is cleared before the goal is stopped with m_8041_. The nested finally
                // removes flatItem before the outer one removes pitItem and the golem.
                gather.m_8041_();
            } finally {
                flatItem.m_146870_();
            }
        } finally {
            pitItem.m_146870_(); golem.m_146870_();
        }
        test.m_177412_();
    }

    /**
     * Checks the lower limit of the pit rule, then confirms planToHome can reach homes on top of
     * several block kinds.
     */
    @GameTest(template = "wand_test_empty")
    public static void golemAllowsOneBlockDepressionAndValidHomeSurfaces(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(0, 1, 0));
        buildPlatformWithPit(level, origin);
        // Fills layer 1 in column (5,4) only, so that cell's standing height becomes y=2, one
        // below the floor's y=3. Column (6,4) stays two deep.
        level.m_7731_(origin.m_7918_(5, 1, 4), Blocks.f_50069_.m_49966_(), 2);
        BlockPos home = origin.m_7918_(3, 3, 4);
        GolemEntity golem = spawnGolem(level, home, Direction.EAST, GolemCoreType.GATHER);
        BlockPos stepItemPos = origin.m_7918_(5, 2, 4);
        ItemEntity stepItem = new ItemEntity(level, stepItemPos.m_123341_() + 0.5, stepItemPos.m_123342_(), stepItemPos.m_123343_() + 0.5, new ItemStack(Items.f_42417_, 1));
        stepItem.m_32061_(); stepItem.m_6853_(true); level.m_7967_(stepItem);
        try {
            GolemTaskRoute route = new GolemTaskRoute(golem);
            // The item stands in the one-deep step at (5,2,4), so planning must succeed where the
            // two-deep pit failed.
            test.m_246336_(route.planItems(List.of(stepItem)), "1-block-deep depression is returnable and must be accepted");
            route.clear();

            BlockPos from = origin.m_7918_(4, 3, 4), chestBase = origin.m_7918_(2, 3, 4);
            level.m_7731_(chestBase, Blocks.f_50087_.m_49966_(), 2);
            // Home is the cell above the chest base, (2,4,4), with face UP, so the return path
            // must end standing on the chest. It starts from (4,3,4), two cells east.
            golem.state().home(chestBase.m_7494_(), Direction.UP);
            test.m_246336_(GolemHomeReturn.planToHome(golem, from) != null, "Must return to home on top of regular chest");
            // Each variant replaces the block at chestBase and sets home again before planning, so
            // each check sees only that surface.
            level.m_7731_(chestBase, TCArcane.HUNGRY_CHEST.get().m_49966_(), 2);
            golem.state().home(chestBase.m_7494_(), Direction.UP);
            test.m_246336_(GolemHomeReturn.planToHome(golem, from) != null, "Must return to home on top of hungry chest");
            // A bottom slab is only half a block tall, so the golem stands lower than on the
            // chests above.
            level.m_7731_(chestBase, Blocks.f_50398_.m_49966_().m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 2);
            golem.state().home(chestBase.m_7494_(), Direction.UP);
            test.m_246336_(GolemHomeReturn.planToHome(golem, from) != null, "Must return to home on bottom slab");
            // Wall-mounted chest: the chest sits one block above the floor and home is the cell east of it.
            level.m_7731_(chestBase, Blocks.f_50016_.m_49966_(), 2);
            // The chest now sits at (2,4,4), one above the floor surface, and home is (3,4,4) east
            // of it with face EAST. That home cell is one block above the walkable floor at
            // (3,3,4).
            level.m_7731_(chestBase.m_7494_(), Blocks.f_50087_.m_49966_(), 2);
            golem.state().home(chestBase.m_7494_().m_122029_(), Direction.EAST);
            test.m_246336_(GolemHomeReturn.planToHome(golem, from) != null,
                    "Must return to wall-mounted chest home 1 block above floor");
        } finally {
            stepItem.m_146870_(); golem.m_146870_();
        }
        test.m_177412_();
    }

    /**
     * Confirms that the harvest, lumber and use goals each refuse a target in the two-deep pit,
     * and each accept an equivalent target on flat ground.
     */
    @GameTest(template = "wand_test_empty")
    public static void golemHarvestLumberAndUseRejectUnreturnablePitAndPlanReturn(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(0, 1, 0));
        buildPlatformWithPit(level, origin);
        BlockPos home = origin.m_7918_(3, 3, 4);
        BlockPos pitTarget = origin.m_7918_(5, 1, 4);
        BlockPos flatTarget = origin.m_7918_(3, 3, 7);
        // A target two blocks below the floor cannot be returned from, so every worker must reject it.
        level.m_7731_(pitTarget.m_7495_(), Blocks.f_50093_.m_49966_(), 2);
        level.m_7731_(pitTarget, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 2);

        // Each worker gets its own golem with home (3,3,4) and face UP, and is removed before the
        // next worker's blocks are placed.
        GolemEntity harvester = spawnGolem(level, home, Direction.UP, GolemCoreType.HARVEST);
        try {
            GolemHarvestGoal harvestGoal = new GolemHarvestGoal(harvester);
            harvester.f_19797_ = 5;
            test.m_246336_(!harvestGoal.m_8036_(), "Harvest golem must reject mature wheat in an unreturnable 2-block pit");
            // A mature crop on flat ground must still be accepted.
            level.m_7731_(flatTarget.m_7495_(), Blocks.f_50093_.m_49966_(), 2);
            // The flat crop at (3,3,7) stands on a block placed at (3,2,7), which replaces one of
            // the platform's floor blocks.
            level.m_7731_(flatTarget, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 2);
            harvester.f_19797_ = 10;
            test.m_246336_(harvestGoal.m_8036_(), "Harvest golem must accept mature wheat on returnable flat ground");
            harvestGoal.m_8041_();
        } finally {
            harvester.m_146870_();
        }

        // A column of three logs from the pit floor up to floor height, y=1..3 at (5,4), gives the
        // lumber goal a trunk whose base is still in the pit.
        level.m_7731_(pitTarget, Blocks.f_49999_.m_49966_(), 2);
        level.m_7731_(pitTarget.m_7494_(), Blocks.f_49999_.m_49966_(), 2);
        level.m_7731_(pitTarget.m_6630_(2), Blocks.f_49999_.m_49966_(), 2);
        // Clears the flat crop and puts the floor block back at (3,2,7), undoing the harvest setup
        // so the flat log placed later stands on the platform.
        level.m_7731_(flatTarget, Blocks.f_50016_.m_49966_(), 2);
        level.m_7731_(flatTarget.m_7495_(), Blocks.f_50069_.m_49966_(), 2);

        GolemEntity lumber = spawnGolem(level, home, Direction.UP, GolemCoreType.LUMBER);
        try {
            GolemLumberGoal lumberGoal = new GolemLumberGoal(lumber);
            lumber.f_19797_ = 5;
            test.m_246336_(!lumberGoal.m_8036_(), "Lumber golem must reject tree in an unreturnable 2-block pit");
            // A log placed on flat ground must be accepted by the same goal.
            level.m_7731_(flatTarget, Blocks.f_49999_.m_49966_(), 2);
            lumber.f_19797_ = 10;
            test.m_246336_(lumberGoal.m_8036_(), "Lumber golem must accept log on returnable flat ground");
            lumberGoal.m_8041_();
        } finally {
            lumber.m_146870_();
            // Remove the logs stacked above the pit.
            level.m_7731_(pitTarget.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
            level.m_7731_(pitTarget.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
        }

        // The lever is attached to the floor face, so it stands on the pit bottom and on the flat
        // ground like the earlier targets.
        BlockState leverState = Blocks.f_50164_.m_49966_().m_61124_(LeverBlock.f_53179_, AttachFace.FLOOR);
        level.m_7731_(pitTarget, leverState, 2);
        level.m_7731_(flatTarget, Blocks.f_50016_.m_49966_(), 2);
        GolemEntity user = spawnGolem(level, home, Direction.UP, GolemCoreType.USE);
        try {
            // Each GolemMarker holds the position, the level's dimension location, face UP and
            // (byte) -1. replace() swaps in the whole list, so the second call drops the first
            // marker set.
            user.markers().replace(List.of(new GolemMarker(pitTarget, level.m_46472_().m_135782_(), Direction.UP, (byte) -1)));
            GolemUseItemGoal useGoal = new GolemUseItemGoal(user);
            user.f_19797_ = 10;
            test.m_246336_(!useGoal.m_8036_(), "Use golem must reject marked block in an unreturnable 2-block pit");

            // Mark a flat lever after the pit one; the pit marker must be skipped and the flat one accepted.
            level.m_7731_(flatTarget, leverState, 2);
            // The pit marker comes first in the list, so acceptance proves the goal checks later
            // markers after rejecting it.
            user.markers().replace(List.of(
                    new GolemMarker(pitTarget, level.m_46472_().m_135782_(), Direction.UP, (byte) -1),
                    new GolemMarker(flatTarget, level.m_46472_().m_135782_(), Direction.UP, (byte) -1)));
            user.f_19797_ = 20;
            test.m_246336_(useGoal.m_8036_(), "Use golem must accept returnable marked block while skipping pit marker");
            useGoal.m_8041_();
        } finally {
            user.m_146870_();
        }
        test.m_177412_();
    }

    /**
     * Covers the fallback when no walk home exists. A golem in the pit, and a walled-in worker on
     * an active route, must both be teleported to home, keeping cargo. A teleport onto a chest
     * home must land on the chest's top.
     */
    @GameTest(template = "wand_test_empty")
    public static void golemTeleportsHomeWhenReturnPathIsUnreachable(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos origin = test.m_177449_(new BlockPos(0, 1, 0));
        buildPlatformWithPit(level, origin);
        BlockPos home = origin.m_7918_(3, 3, 4), pitPos = origin.m_7918_(5, 1, 4);
        GolemEntity trapped = spawnGolem(level, home, Direction.UP, GolemCoreType.GATHER);
        trapped.m_7678_(pitPos.m_123341_() + 0.5, pitPos.m_123342_(), pitPos.m_123343_() + 0.5, 0, 0);
        trapped.m_6853_(true);
        try {
            GolemReturnHomeGoal returnGoal = new GolemReturnHomeGoal(trapped);
            boolean started = false;
            // m_8036_ is tried up to 20 times, and the loop stops at the first true, because a
            // single call is not relied on to activate the goal.
            for (int attempt = 0; attempt < 20 && !started; attempt++) started = returnGoal.m_8036_();
            test.m_246336_(started, "GolemReturnHomeGoal must activate for golem trapped in nearby 2-block pit");
            returnGoal.m_8056_();
            // After m_8056_, 12 manual m_8037_ ticks must be enough for the goal to give up on
            // walking and move the golem to home.
            for (int tick = 0; tick < 12; tick++) returnGoal.m_8037_();
            test.m_246336_(trapped.m_20183_().equals(home),
                    "Trapped golem must teleport back to home; actual=" + trapped.m_20183_() + " expected=" + home);
            returnGoal.m_8041_();
        } finally {
            trapped.m_146870_();
        }

        GolemEntity worker = spawnGolem(level, home, Direction.UP, GolemCoreType.GATHER);
        BlockPos flatPos = origin.m_7918_(3, 3, 7);
        ItemEntity item = new ItemEntity(level, flatPos.m_123341_() + 0.5, flatPos.m_123342_(),
                flatPos.m_123343_() + 0.5, new ItemStack(Items.f_42616_, 2));
        item.m_32061_(); item.m_6853_(true); level.m_7967_(item);
        try {
            GolemTaskRoute route = new GolemTaskRoute(worker);
            // The route is planned while the item is reachable, so it holds the item stop and a
            // return leg before the walls go up.
            test.m_246336_(route.planItems(List.of(item)), "Route plans flat item + return leg");
            worker.m_7678_(flatPos.m_123341_() + 0.5, flatPos.m_123342_(), flatPos.m_123343_() + 0.5, 0, 0);
            worker.m_6853_(true);
            worker.carried(new ItemStack(Items.f_42616_, 2));
            // Wall the golem in on all sides so that no walking path back home exists.
            for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                level.m_7731_(flatPos.m_7918_(dx, 0, dz), Blocks.f_50069_.m_49966_(), 2);
                level.m_7731_(flatPos.m_7918_(dx, 1, dz), Blocks.f_50069_.m_49966_(), 2);
            }
            // beginReturn() must switch to returning because the golem stands away from home. The
            // next 12 tickReturn() calls must then teleport it, keep its 2 carried items and leave
            // the route empty.
            route.beginReturn();
            test.m_246336_(route.returning(), "Route must enter returning state when away from home");
            for (int tick = 0; tick < 12; tick++) route.tickReturn();
            test.m_246336_(worker.m_20183_().equals(home),
                    "Walled-off returning golem must teleport back to home; actual=" + worker.m_20183_());
            test.m_246336_(worker.carried().m_41613_() == 2,
                    "Teleporting home must preserve carried cargo");
            test.m_246336_(route.empty(), "Route must clear after teleporting home");
        } finally {
            item.m_146870_(); worker.m_146870_();
        }

        // Teleporting to a home above a chest must land the golem on top of the chest.
        BlockPos chestPos = origin.m_7918_(2, 3, 4);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 2);
        BlockPos chestHome = chestPos.m_7494_();
        // The chest at (2,3,4) has home (2,4,4) above it. The golem is moved into the pit first,
        // so teleportHome has to bring it from a place with no walking path back.
        GolemEntity chestGolem = spawnGolem(level, chestHome, Direction.UP, GolemCoreType.FILL);
        chestGolem.m_7678_(pitPos.m_123341_() + 0.5, pitPos.m_123342_(), pitPos.m_123343_() + 0.5, 0, 0);
        try {
            test.m_246336_(GolemHomeReturn.teleportHome(chestGolem),
                    "Teleport onto chest home must succeed");
            // x and z must be within 0.01 of the home cell's centre. y must lie between chestPos.y
            // + 0.85 and chestHome.y + 0.05: with chestPos.y at 3, that is 3.85 to 4.05. This
            // accepts the chest's top surface, which sits below a full block, while ruling out a
            // drop to the floor.
            test.m_246336_(Math.abs(chestGolem.m_20185_() - (chestHome.m_123341_() + 0.5)) < 0.01
                            && Math.abs(chestGolem.m_20189_() - (chestHome.m_123343_() + 0.5)) < 0.01
                            && chestGolem.m_20186_() >= chestPos.m_123342_() + 0.85
                            && chestGolem.m_20186_() <= chestHome.m_123342_() + 0.05,
                    "Teleport onto chest home must land flush on top of chest, actual=" + chestGolem.m_20182_());
        } finally {
            chestGolem.m_146870_();
        }
        test.m_177412_();
    }
}
