/*
 * Builds small essentia setups block by block in the level the server returns, seeds their block
 * entities with aspects, runs the server for a set number of ticks and then checks where the
 * essentia ended up. Each test opens its own TestServer on the per-test temporary world inside
 * try-with-resources, so no placed block or stored amount carries from one test to the next. The
 * line helper lays a two-jar tube row, use stands the player two blocks east of a block and sends
 * a main-hand click on its east face, and dropped gathers item entities of one item near the
 * origin. Most tests check behaviour by effect after ticking. The phial test instead calls the
 * item's use method directly, so it can read the InteractionResult.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

class EssentiaDevicesTest {
    /**
     * JUnit fills this field with a new directory before each test method, and every TestServer
     * here is opened on it, so each test starts from a fresh world.
     */
    @TempDir Path world;

    @Test void tubesCarryEssentiaToTheLabelledJar() {
        try (TestServer server = new TestServer(world)) {
            // Every block position below is taken in this one level; block entities are fetched
            // back from it by position and cast to the type of block just placed.
            var level = server.server().m_129783_();
            // The jars sit four blocks apart at the same height, so the essentia must pass through
            // the five tube blocks laid at y 66 from x 0 to 4.
            BlockPos a = new BlockPos(0, 65, 0), b = new BlockPos(4, 65, 0);
            level.m_7731_(a, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            level.m_7731_(b, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            // Jars join transport through their tops: the tube runs along above them.
            for (int x = 0; x <= 4; x++) level.m_7731_(new BlockPos(x, 66, 0), TCArcane.essentiaTubes().get(0).m_49966_(), 3);
            var ignis = TCAspects.catalog().require("ignis");
            var jarA = (EssentiaJarBlockEntity) level.m_7702_(a);
            var jarB = (EssentiaJarBlockEntity) level.m_7702_(b);
            jarA.addToContainer(ignis, 10);
            // Only b carries a label, for the same aspect a holds. The assertions expect all 10
            // ignis to leave a and arrive in b within the 200 ticks below.
            jarB.label(ignis, Direction.NORTH);
            // 200 ticks is the time allowed for the whole transfer across the five tubes; a slower
            // flow would leave part of the 10 behind and fail both checks.
            server.tick(200);
            assertEquals(0, jarA.amount());
            assertEquals(10, jarB.amount());
        }
    }

    @Test void aTubeOnTheReservoirsFaceDrawsItsEssentiaIntoAJar() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            // The reservoir is two blocks above the jar with a single tube between them, so the
            // tube touches the reservoir's lower face and the jar's upper face.
            BlockPos reservoirAt = new BlockPos(0, 66, 0), jarAt = new BlockPos(0, 64, 0);
            level.m_7731_(reservoirAt, TCArcane.ESSENTIA_RESERVOIR.get().m_49966_(), 3);
            level.m_7731_(new BlockPos(0, 65, 0), TCArcane.essentiaTubes().get(0).m_49966_(), 3);
            level.m_7731_(jarAt, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            var reservoir = (EssentiaReservoirBlockEntity) level.m_7702_(reservoirAt);
            // All 10 ignis must end in the jar and none stay in the reservoir, so the tube has to
            // pull from the reservoir rather than only pass what is pushed into it.
            reservoir.addToContainer(TCAspects.catalog().require("ignis"), 10);
            server.tick(200);
            assertEquals(0, reservoir.amount());
            assertEquals(10, ((EssentiaJarBlockEntity) level.m_7702_(jarAt)).amount());
        }
    }

    @Test void theCrucibleMeltsItemsOverFireAndTheAlembicDistils() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            BlockPos crucible = new BlockPos(0, 65, 0);
            // A block is set directly under the crucible before the crucible itself, so the
            // crucible has its heat source from its first tick.
            level.m_7731_(crucible.m_7495_(), Blocks.f_50084_.m_49966_(), 3);
            level.m_7731_(crucible, TCArcane.CRUCIBLE.get().m_49966_(), 3);
            // The alembic stands right on top of the crucible, which is where the melted aspects
            // are expected to collect.
            level.m_7731_(crucible.m_7494_(), TCArcane.ALEMBIC.get().m_49966_(), 3);
            // The item entity spawns at the centre of the crucible's block space, at x 0.5, y 65.5
            // and z 0.5, so it falls into the crucible without first having to move.
            ItemEntity iron = new ItemEntity(level, 0.5, 65.5, 0.5, new ItemStack(Items.f_42416_, 2));
            level.m_7967_(iron);
            // At 4 metallum per ingot (26 ingots give 104 in the spill test) and one ingot melting
            // every 20 ticks, both ingots have melted by about tick 40. The 60 ticks therefore
            // allow for the 8 metallum to reach the alembic.
            server.tick(60);
            var alembic = (AlembicBlockEntity) level.m_7702_(crucible.m_7494_());
            assertEquals("metallum", alembic.aspect().tag());
            assertEquals(8, alembic.amount());
        }
    }

    @Test void aFullJarOrOneLabelledForAnotherAspectTakesNothingAndATubeHoldsOneAspect() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            var ignis = TCAspects.catalog().require("ignis");
            var aqua = TCAspects.catalog().require("aqua");
            // Three independent rows at z 0, 3 and 6 share one server. The assertions read each
            // row's own jars, so a leak from one row into another would show up as a wrong count.
            var full = line(level, 0);
            full[0].addToContainer(ignis, 10);
            full[1].label(ignis, Direction.NORTH);
            // With the label already matching, 64 ignis make the receiving jar full, so the 10 in
            // the source jar have nowhere to go.
            full[1].addToContainer(ignis, 64);
            var other = line(level, 3);
            other[0].addToContainer(aqua, 10);
            // The receiver asks for ignis while the source holds only aqua, so nothing matches and
            // both jars must keep what they started with.
            other[1].label(ignis, Direction.NORTH);
            var blocked = line(level, 6);
            blocked[0].addToContainer(ignis, 10);
            blocked[1].label(ignis, Direction.NORTH);
            ((EssentiaTubeBlockEntity) level.m_7702_(new BlockPos(2, 66, 6))).flow().addEssentia(aqua, 1, Direction.UP);
            server.tick(30);
            // The stray aqua holds the tube until it is vented, 40 ticks on.
            assertEquals(0, blocked[1].amount());
            // Together with the 30 ticks above this makes 280 ticks, which covers the 40-tick
            // venting and then the full transfer of 10 ignis along the blocked row.
            server.tick(250);
            assertEquals(10, full[0].amount());
            // The full jar still holds exactly 64, so a full jar takes nothing at all rather than
            // being topped up past that amount.
            assertEquals(64, full[1].amount());
            assertEquals(10, other[0].amount());
            assertEquals(0, other[1].amount());
            assertEquals(10, blocked[1].amount());
        }
    }

    /** Jars at x 0 and 4 of row z, joined by tubes along their tops. */
    private static EssentiaJarBlockEntity[] line(ServerLevel level, int z) {
        // The five tubes go down first along y 66; the jars then fill the two ends beneath them.
        for (int x = 0; x <= 4; x++) level.m_7731_(new BlockPos(x, 66, z), TCArcane.essentiaTubes().get(0).m_49966_(), 3);
        EssentiaJarBlockEntity[] jars = new EssentiaJarBlockEntity[2];
        for (int i = 0; i < 2; i++) {
            // 4 * i puts jars[0] at x 0 and jars[1] at x 4, under the first and last tube.
            level.m_7731_(new BlockPos(4 * i, 65, z), TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            jars[i] = (EssentiaJarBlockEntity) level.m_7702_(new BlockPos(4 * i, 65, z));
        }
        return jars;
    }

    @Test void anOverfullCrucibleSpillsTheSurplusAsFluxGooOnAnOpenSide() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            BlockPos crucible = new BlockPos(0, 65, 0);
            level.m_7731_(crucible.m_7495_(), Blocks.f_50084_.m_49966_(), 3);
            level.m_7731_(crucible, TCArcane.CRUCIBLE.get().m_49966_(), 3);
            // Three of the crucible's four horizontal sides are walled, so west is the only open
            // side and the only place the assertion looks for goo.
            for (Direction side : new Direction[] {Direction.NORTH, Direction.EAST, Direction.SOUTH})
                level.m_7731_(crucible.m_121945_(side), Blocks.f_50069_.m_49966_(), 3);
            level.m_7967_(new ItemEntity(level, 0.5, 65.5, 0.5, new ItemStack(Items.f_42416_, 26)));
            // 26 ingots are 104 metallum, 4 past the 100 that fit. One melts every 20 ticks; the goo is
            // read before its first flow step, 5 ticks after the spill.
            server.tick(522);
            var crucibleEntity = (CrucibleBlockEntity) level.m_7702_(crucible);
            // 100 is the most the crucible keeps; the 4 points past it are the part that must
            // leave as goo.
            assertEquals(100, crucibleEntity.revealedAspects().total());
            var goo = level.m_8055_(crucible.m_121945_(Direction.WEST));
            assertEquals(TCArcane.FLUX_GOO.get(), goo.m_60734_());
            // The spilled block holds 4 quanta, one for each of the 4 points over the 100 limit
            // (104 minus 100).
            assertEquals(4, goo.m_61143_(FiniteFluidBlock.QUANTA));
        }
    }

    @Test void crucibleEssentiaRisesPastAnAlembicLabelledForAnotherAspect() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            BlockPos crucible = new BlockPos(0, 65, 0);
            level.m_7731_(crucible.m_7495_(), Blocks.f_50084_.m_49966_(), 3);
            level.m_7731_(crucible, TCArcane.CRUCIBLE.get().m_49966_(), 3);
            // Two alembics are stacked at one and two blocks above the crucible; the lower one is
            // labelled below for a different aspect than the one that melts.
            level.m_7731_(crucible.m_6630_(1), TCArcane.ALEMBIC.get().m_49966_(), 3);
            level.m_7731_(crucible.m_6630_(2), TCArcane.ALEMBIC.get().m_49966_(), 3);
            var lower = (AlembicBlockEntity) level.m_7702_(crucible.m_6630_(1));
            var upper = (AlembicBlockEntity) level.m_7702_(crucible.m_6630_(2));
            // With the lower alembic labelled aqua, the metallum from the two ingots may not stay
            // in it. The test expects it to pass up to the unlabelled one above.
            lower.label(TCAspects.catalog().require("aqua"));
            level.m_7967_(new ItemEntity(level, 0.5, 65.5, 0.5, new ItemStack(Items.f_42416_, 2)));
            server.tick(60);
            assertEquals(0, lower.amount());
            assertEquals("metallum", upper.aspect().tag());
            // The upper alembic gets the whole 8, the same amount the single alembic got in the
            // earlier test, so none was lost on the way through the lower one.
            assertEquals(8, upper.amount());
        }
    }

    /** The player beside the block clicks its east face with what is in the main hand. */
    private static BlockHitResult use(ServerPlayer player, BlockPos pos, ItemStack held) {
        // The stack is put in the main hand first, because the click below uses what that hand
        // holds.
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        // Standing two blocks east of the block centre, at x + 2.5, keeps the player beside the
        // east face that is clicked and out of the block's own space.
        player.m_6034_(pos.m_123341_() + 2.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), Direction.EAST, pos, false);
        // The hit point is the block centre, with the east face as the clicked side. The result is
        // returned but none of the callers here read it.
        player.f_8941_.m_7179_(player, player.m_284548_(), held, InteractionHand.MAIN_HAND, hit);
        return hit;
    }

    private static java.util.List<ItemEntity> dropped(ServerLevel level, Item item) {
        // The box spans x and z from -8 to 8 and y from 56 to 72. This covers every jar position
        // the tests use near the origin, and only stacks that match the item are kept.
        return level.m_6443_(ItemEntity.class, new AABB(-8, 56, -8, 8, 72, 8), entity -> entity.m_32055_().m_150930_(item));
    }

    @Test void jarsAreLabelledAndUnlabelledByHandAndABrokenJarPlacedAgainKeepsContentsAndLabel() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            var player = server.player();
            var ignis = TCAspects.catalog().require("ignis");
            var aqua = TCAspects.catalog().require("aqua");
            BlockPos written = new BlockPos(0, 65, 0), blank = new BlockPos(0, 65, 3);
            level.m_7731_(written, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            level.m_7731_(blank, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            var writtenJar = (EssentiaJarBlockEntity) level.m_7702_(written);
            ((EssentiaJarBlockEntity) level.m_7702_(blank)).addToContainer(aqua, 40);
            ItemStack labels = new ItemStack(TCItems.JAR_LABEL.get(), 2);
            // The label stack carries one ignis in its tag, so it is a written label for ignis.
            // Its count of 2 lets the test see that exactly one label is used.
            AspectNbt.write(labels.m_41784_(), new AspectAmounts().add(ignis, 1));
            use(player, written, labels);
            assertEquals(ignis, writtenJar.filter());
            // The jar's facing follows the clicked face, so clicking the east face leaves the
            // label facing east.
            assertEquals(Direction.EAST, writtenJar.facing());
            assertEquals(1, labels.m_41613_());
            // A blank label takes the jar's contents.
            use(player, blank, new ItemStack(TCItems.JAR_LABEL.get()));
            assertEquals(aqua, ((EssentiaJarBlockEntity) level.m_7702_(blank)).filter());
            // The main hand is empty afterwards, because the single blank label given for that
            // click was used up.
            assertTrue(player.m_21205_().m_41619_());

            // m_20260_ is set to true only around this one empty-handed click and cleared right
            // after, so the later clicks in this test behave as ordinary use.
            player.m_20260_(true);
            use(player, written, ItemStack.f_41583_);
            player.m_20260_(false);
            assertNull(writtenJar.filter());
            // Taking a label off drops it as an item in the world; exactly one such item is found.
            assertEquals(1, dropped(level, TCItems.JAR_LABEL.get()).size());

            // Breaking the block with true must leave one filled-jar item, which the next lines
            // find and then place again.
            level.m_46961_(blank, true);
            var jars = dropped(level, TCItems.FILLED_ESSENTIA_JAR.get());
            assertEquals(1, jars.size());
            // The dropped stack is clicked on the now empty position, which puts the jar back
            // there. Aspect, amount and label must all come back from that stack.
            use(player, blank, jars.get(0).m_32055_());
            var placed = (EssentiaJarBlockEntity) level.m_7702_(blank);
            assertEquals(aqua, placed.aspect());
            assertEquals(40, placed.amount());
            assertEquals(aqua, placed.filter());
        }
    }

    @Test void aBrokenJarLeavesNoBlockEntityForThePlainBlockPlacedThere() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            BlockPos pos = new BlockPos(0, 65, 0);
            level.m_7731_(pos, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            // The jar is broken first; the plain block then set in the same place must find no
            // block entity left behind by it.
            level.m_46961_(pos, true);
            level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
            assertNull(level.m_7702_(pos));
        }
    }

    @Test void aPhialFillsFromAJarAndPoursIntoAnEmptyOneButNotIntoAnAlembic() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            var player = server.player();
            var aqua = TCAspects.catalog().require("aqua");
            BlockPos full = new BlockPos(0, 65, 0), empty = new BlockPos(0, 65, 3), alembic = new BlockPos(0, 65, 6);
            for (BlockPos jar : new BlockPos[] {full, empty}) level.m_7731_(jar, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            level.m_7731_(alembic, TCArcane.ALEMBIC.get().m_49966_(), 3);
            ((EssentiaJarBlockEntity) level.m_7702_(full)).addToContainer(aqua, 20);
            var still = (AlembicBlockEntity) level.m_7702_(alembic);
            still.addToContainer(aqua, 20);
            EssentiaPhialItem phials = TCItems.ESSENTIA_PHIAL.get();
            // Clicking the jar with an empty phial takes 8 of its 20 aqua, leaving 12 in the jar
            // and 8 in the phial that is now in the player's hand.
            use(player, full, new ItemStack(phials));
            ItemStack filled = player.m_21205_();
            assertEquals(12, ((EssentiaJarBlockEntity) level.m_7702_(full)).amount());
            assertEquals(8, phials.storedAspects(filled).amount(aqua));
            // The alembic takes no phials, filled or empty.
            BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(alembic), Direction.EAST, alembic, false);
            assertEquals(InteractionResult.PASS, phials.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
            // The alembic still holds its 20 after the filled phial was refused.
            assertEquals(20, still.amount());
            // Pouring the 8-aqua phial into the empty jar moves all of it, so the phial left in
            // the hand holds no aspects.
            use(player, empty, filled);
            assertEquals(8, ((EssentiaJarBlockEntity) level.m_7702_(empty)).amount());
            assertTrue(phials.storedAspects(player.m_21205_()).isEmpty());
            // The same refusal is checked again with the now empty phial, so the alembic takes
            // phials neither to fill them nor to empty them.
            assertEquals(InteractionResult.PASS, phials.m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit)));
            assertEquals(20, still.amount());
        }
    }
}
