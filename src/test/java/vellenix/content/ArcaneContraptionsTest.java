/*
 * Exercises the mod's arcane blocks and entities on a live test server: the alchemical furnace and
 * alembic, a wand draining an aura node, the goggles, the levitator, the portable hole, eldritch
 * and primal orbs, and the eldritch altar and obelisk. Helpers place blocks, spawn pigs as targets
 * and bystanders, and drive a player's block clicks through player.f_8941_. Each test then
 * advances the world with server.tick and checks block entity state, entity motion or health.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

class ArcaneContraptionsTest {
    @TempDir Path world;

    /** The player standing beside the block clicks it with what is in their main hand. */
    private static InteractionResult use(ServerPlayer player, BlockPos pos) {
        // Stands the player at the block's x centre and 2.5 blocks along +z from its corner, at
        // the block's own height, so the block is within reach.
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5);
        // The click uses whatever is in the main hand, with a hit on the top face at the block's
        // centre.
        return player.f_8941_.m_7179_(player, player.m_284548_(), player.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    private static Pig pig(ServerLevel level, double x, double y, double z) {
        Pig pig = new Pig(EntityType.f_20510_, level);
        pig.m_6034_(x, y, z);
        // The pig is added to the level so it takes part in ticks and collisions.
        level.m_7967_(pig);
        return pig;
    }

    private static Pig falling(Pig pig) {
        // A downward motion of 0.5 and f_19789_ set to 3 give the pig a fall already under way,
        // which the levitator tests then see changed or left alone.
        pig.m_20334_(0, -0.5, 0);
        pig.f_19789_ = 3;
        return pig;
    }

    private static AlchemyFurnaceBlockEntity furnace(ServerLevel level, BlockPos pos, ItemStack input, ItemStack fuel) {
        level.m_7731_(pos, TCArcane.ALCHEMY_FURNACE.get().m_49966_(), 3);
        // The cast fails if the placed block does not create an AlchemyFurnaceBlockEntity.
        var furnace = (AlchemyFurnaceBlockEntity) level.m_7702_(pos);
        // Input and fuel go straight into their slots, with no menu involved.
        furnace.m_6836_(AlchemyFurnaceBlockEntity.INPUT, input);
        furnace.m_6836_(AlchemyFurnaceBlockEntity.FUEL, fuel);
        return furnace;
    }

    @Test void theAlchemicalFurnaceBoilsItemsOnFuelIntoTheAlembicAboveAndItsMenuShowsIt() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            BlockPos pos = new BlockPos(0, 65, 0);
            // Input is two f_42416_ items and fuel is one f_42413_.
            var furnace = furnace(level, pos, new ItemStack(Items.f_42416_, 2), new ItemStack(Items.f_42413_));
            // The alembic goes directly above the furnace, where the boiled essentia ends up.
            level.m_7731_(pos.m_7494_(), TCArcane.ALEMBIC.get().m_49966_(), 3);
            // Clicking the furnace opens its menu as the player's f_36096_.
            use(server.player(), pos);
            var menu = assertInstanceOf(AlchemyFurnaceMenu.class, server.player().f_36096_);
            server.tick(20);
            // After 20 ticks the menu's five data values read 20, 1581, 1600, 0 and 40, in index
            // order.
            assertEquals(List.of(20, 1581, 1600, 0, 40), IntStream.range(0, 5).map(menu::value).boxed().toList());
            assertEquals(50, menu.tankCapacity());
            server.tick(80);
            var alembic = (AlembicBlockEntity) level.m_7702_(pos.m_7494_());
            assertEquals("metallum", alembic.aspect().tag());
            // Two items yielding 8 metallum means 4 per item, the same rate the next test relies
            // on.
            assertEquals(8, alembic.amount());
            assertTrue(furnace.m_8020_(0).m_41619_() && furnace.m_8020_(1).m_41619_());
        }
    }

    @Test void anItemWhoseEssentiaWouldOverfillTheFurnaceWaitsWithoutFuelAndBoilsOnceRoomIsMade() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            BlockPos pos = new BlockPos(0, 65, 0);
            // 13 ingots are 52 metallum: twelve fit in the 50, with 5 sticks of 100 ticks for their 480 ticks of boiling.
            var furnace = furnace(level, pos, new ItemStack(Items.f_42416_, 13), new ItemStack(Items.STICK, 6));
            // After 700 ticks, twelve ingots have been boiled into 48; the thirteenth would bring
            // the total to 52, over the 50 limit, so it waits and its stick is never lit, leaving
            // burnTime at 0.
            server.tick(700);
            assertEquals(48, furnace.stored());
            assertEquals(1, furnace.m_8020_(0).m_41613_());
            assertEquals(1, furnace.m_8020_(1).m_41613_());
            assertEquals(0, furnace.burnTime());
            // An alembic above gives the stored essentia somewhere to go, so the last ingot and
            // stick are used up within 80 ticks.
            level.m_7731_(pos.m_7494_(), TCArcane.ALEMBIC.get().m_49966_(), 3);
            server.tick(80);
            assertTrue(furnace.m_8020_(0).m_41619_());
            assertTrue(furnace.m_8020_(1).m_41619_());
        }
    }

    private static AuraNodeBlockEntity ignisNode(ServerLevel level, BlockPos pos) {
        level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 3);
        var node = (AuraNodeBlockEntity) level.m_7702_(pos);
        // The node holds 20 ignis and is of NORMAL type; the remaining arguments are null, "n1"
        // and false.
        node.configure(new AspectAmounts().add(TCAspects.catalog().require("ignis"), 20), AuraNodeType.NORMAL, null, "n1", false);
        return node;
    }

    @Test void aWandHeldOnANodeDrainsItsVisUntilLetGo() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            ServerPlayer player = server.player();
            var ignis = TCAspects.catalog().require("ignis");
            var node = ignisNode(level, new BlockPos(0, 65, 0));
            ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
            player.m_21008_(InteractionHand.MAIN_HAND, wand);
            // Clicking a node with a wand that has room consumes the click, starts using the item
            // and makes this player the node's drainer.
            assertEquals(InteractionResult.CONSUME, use(player, node.m_58899_()));
            assertTrue(player.m_6117_());
            assertEquals(player.m_20148_(), node.drainer());
            server.tick(40);
            // Over 40 ticks the wand reaches 200 ignis vis while the node loses only 2 ignis,
            // going from 20 to 18.
            assertEquals(200, TCItems.CASTING_WAND.get().vis(wand, ignis));
            assertEquals(18, node.aspects().amount(ignis));
            // Releasing the item in use clears the drainer.
            player.m_21253_();
            assertNull(node.drainer());
        }
    }

    @Test void aFullWandDrawsNothingAndADrainerWhoTakesUpAnotherItemIsForgotten() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            ServerPlayer player = server.player();
            var node = ignisNode(level, new BlockPos(0, 65, 0));
            // The final true gives a full wand, so the click passes and no drain starts.
            player.m_21008_(InteractionHand.MAIN_HAND, TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, true));
            assertEquals(InteractionResult.PASS, use(player, node.m_58899_()));
            assertFalse(player.m_6117_());
            assertNull(node.drainer());
            player.m_21008_(InteractionHand.MAIN_HAND, TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false));
            use(player, node.m_58899_());
            // The held item is swapped for a stick without releasing the wand, and within 2 ticks
            // the node drops its drainer.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
            server.tick(2);
            assertNull(node.drainer());
        }
    }

    @Test void theGogglesWornOnTheHeadRevealNodes() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            assertFalse(RevealingGear.visible(player, true));
            player.m_8061_(EquipmentSlot.HEAD, new ItemStack(TCItems.GOGGLES.get()));
            assertTrue(RevealingGear.visible(player, true));
        }
    }

    @Test void theLevitatorSlowsAFallIntoARiseUpToItsCapAndForgivesTheFall() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            level.m_7731_(new BlockPos(0, 70, 20), TCArcane.LEVITATOR.get().m_49966_(), 3);
            // The pig starts at y 75 above the levitator at y 70, in the same column, falling at
            // 0.5 per tick.
            Pig pig = falling(pig(level, 0.5, 75, 20.5));
            server.tick(1);
            // One tick in the lift changes -0.5 to -0.4 and resets the fall distance to 0.
            assertEquals(-0.4, pig.m_20184_().f_82480_, 1e-9);
            assertEquals(0, pig.f_19789_);
            server.tick(10);
            // Ten ticks later the pig rises at 0.35, the lift's cap.
            assertEquals(0.35, pig.m_20184_().f_82480_, 1e-9);
        }
    }

    @Test void aBlockInTheColumnEndsTheLiftBelowIt() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            level.m_7731_(new BlockPos(0, 70, 20), TCArcane.LEVITATOR.get().m_49966_(), 3);
            // Stone at y 73 cuts the column: the pig at 71 is between the levitator and the stone,
            // and the pig at 75 is above the stone.
            level.m_7731_(new BlockPos(0, 73, 20), Blocks.f_50069_.m_49966_(), 3);
            Pig below = falling(pig(level, 0.5, 71, 20.5)), above = falling(pig(level, 0.5, 75, 20.5));
            server.tick(1);
            assertEquals(-0.4, below.m_20184_().f_82480_, 1e-9);
            // The pig above keeps -0.5 and its fall distance of 3, because the lift does not reach
            // past the stone.
            assertEquals(-0.5, above.m_20184_().f_82480_, 1e-9);
            assertEquals(3, above.f_19789_);
        }
    }

    @Test void aPortableHoleStandsInForTheBlockForItsTicks() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            BlockPos stone = new BlockPos(0, 65, 0);
            level.m_7731_(stone, Blocks.f_50069_.m_49966_(), 3);
            assertTrue(PortableHoleBlock.open(level, stone, 20));
            assertTrue(level.m_8055_(stone).m_60713_(TCArcane.PORTABLE_HOLE.get()));
            // The hole is still there after 19 ticks and turns back into stone on the 20th.
            server.tick(19);
            assertTrue(level.m_8055_(stone).m_60713_(TCArcane.PORTABLE_HOLE.get()));
            server.tick(1);
            assertTrue(level.m_8055_(stone).m_60713_(Blocks.f_50069_));
        }
    }

    @Test void aHoleOpensNotInAirNorABlockWithContentsAndReopeningKeepsItOpenLonger() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            BlockPos air = new BlockPos(0, 80, 0), jar = new BlockPos(2, 65, 0), stone = new BlockPos(4, 65, 0);
            level.m_7731_(jar, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            level.m_7731_(stone, Blocks.f_50069_.m_49966_(), 3);
            assertFalse(PortableHoleBlock.open(level, air, 20));
            // Opening fails in air and on an essentia jar, which is a block with contents.
            assertFalse(PortableHoleBlock.open(level, jar, 20));
            PortableHoleBlock.open(level, stone, 20);
            server.tick(10);
            // Trace: the first opening would close at tick 20, and reopening at tick 10 for 30
            // ticks moves that to tick 40, so the hole survives tick 30 and is stone at tick 40.
            assertTrue(PortableHoleBlock.open(level, stone, 30));
            server.tick(20);
            assertTrue(level.m_8055_(stone).m_60713_(TCArcane.PORTABLE_HOLE.get()));
            server.tick(10);
            assertTrue(level.m_8055_(stone).m_60713_(Blocks.f_50069_));
        }
    }

    /** Launches the orb from there with that motion over a stone floor at y 64; the ticks until it is gone, at most 300. */
    private static int flight(TestServer server, Entity orb, Vec3 from, Vec3 motion) {
        ServerLevel level = server.server().m_129783_();
        // The stone floor, x -2 to 20 and z -2 to 4 at y 64, is laid again on every call.
        for (int x = -2; x <= 20; x++) for (int z = -2; z <= 4; z++) level.m_7731_(new BlockPos(x, 64, z), Blocks.f_50069_.m_49966_(), 3);
        orb.m_146884_(from);
        orb.m_20256_(motion);
        level.m_7967_(orb);
        int ticks = 0;
        // Counts ticks until m_213877_ is true, capped at 300, so a flight that never ends returns
        // 300.
        for (; !orb.m_213877_() && ticks < 300; ticks++) server.tick(1);
        return ticks;
    }

    @Test void anEldritchOrbBurstsOnTheFirstCreatureInItsWay() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            Pig pig = pig(level, 5.5, 65, 0.5);
            // Moving 0.6 per tick from x 0.5 toward the pig at x 5.5, the orb bursts on tick 8 and
            // leaves the pig at 16 health, 4 below the 20 the untouched shooter keeps in the next
            // test.
            assertEquals(8, flight(server, new EldritchOrbEntity(TCEntities.ELDRITCH_ORB.get(), level), new Vec3(0.5, 65.5, 0.5), new Vec3(0.6, 0, 0)));
            assertEquals(16, pig.m_21223_());
        }
    }

    @Test void theOrbSparesItsShooterBesideTheBurstAndFadesWhenItMisses() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            // The shooter stands 1.5 blocks to the target's side along z, close to the burst.
            Pig target = pig(level, 5.5, 65, 0.5), shooter = pig(level, 5.5, 65, 2.0);
            // This orb is built with the shooter pig as its owner.
            flight(server, new EldritchOrbEntity(level, shooter), new Vec3(0.5, 65.5, 0.5), new Vec3(0.6, 0, 0));
            assertEquals(16, target.m_21223_());
            assertEquals(20, shooter.m_21223_());
            // Fired straight up from y 70.5 with nothing in its path, the orb is gone after 101
            // ticks.
            assertEquals(101, flight(server, new EldritchOrbEntity(TCEntities.ELDRITCH_ORB.get(), level), new Vec3(0.5, 70.5, 3.5), new Vec3(0, 0.6, 0)));
        }
    }

    @Test void aPrimalOrbExplodesWhereItStrikesAndHurtsWhatIsNear() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            // The pig stands at x 10.5, z 0.5, while the orb starts one block over at z 1.5, three
            // blocks higher, falling 0.4 per tick.
            Pig pig = pig(level, 10.5, 65, 0.5);
            // It falls past the pig's side onto the floor.
            assertEquals(9, flight(server, new PrimalOrbEntity(TCEntities.PRIMAL_ORB.get(), level), new Vec3(10.5, 68.5, 1.5), new Vec3(0, -0.4, 0)));
            // The pig is hurt by the nearby explosion, not by a direct hit.
            assertTrue(pig.m_21223_() < 20);
        }
    }

    @Test void anEldritchAltarTakesAnEyeAClickIntoEachOfItsFourSides() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            BlockPos pos = new BlockPos(0, 65, 0);
            server.server().m_129783_().m_7731_(pos, TCEldritch.ALTAR.get().m_49966_(), 3);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCEldritch.ELDRITCH_EYE.get(), 6));
            var c = InteractionResult.CONSUME;
            // Six clicks with six eyes: each of the first four consumes an eye, and the fifth and
            // sixth pass.
            assertEquals(List.of(c, c, c, c, InteractionResult.PASS, InteractionResult.PASS), IntStream.range(0, 6).mapToObj(i -> use(player, pos)).toList());
            assertEquals(4, ((EldritchMonumentBlockEntity) server.server().m_129783_().m_7702_(pos)).eyes());
            // Two of the six eyes are left in hand.
            assertEquals(2, player.m_21205_().m_41613_());
        }
    }

    @Test void anObeliskTakesNoEyeAndTheAltarNothingButEyes() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            ServerPlayer player = server.player();
            BlockPos obelisk = new BlockPos(0, 65, 0), altar = new BlockPos(4, 65, 0);
            level.m_7731_(obelisk, TCEldritch.OBELISK.get().m_49966_(), 3);
            level.m_7731_(altar, TCEldritch.ALTAR.get().m_49966_(), 3);
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCEldritch.ELDRITCH_EYE.get()));
            use(player, obelisk);
            // An eye offered to the obelisk is refused: no eye is stored and the stack stays at 1.
            assertEquals(0, ((EldritchMonumentBlockEntity) level.m_7702_(obelisk)).eyes());
            assertEquals(1, player.m_21205_().m_41613_());
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42416_));
            use(player, altar);
            // The altar refuses a non-eye item, here f_42416_, and leaves the stack untouched.
            assertEquals(0, ((EldritchMonumentBlockEntity) level.m_7702_(altar)).eyes());
            assertEquals(1, player.m_21205_().m_41613_());
        }
    }
}
