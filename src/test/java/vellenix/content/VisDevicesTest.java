/*
 * Exercises the vis-powered devices on a fresh TestServer per test: relays charging wands, repair
 * enchantment mending gear, fertility and growth lamps fed from a jar beneath them, the arcane
 * lamp's light blocks, the flux scrubber and the arcane bore. Each test builds its scene and
 * fetches block entities back from the level, casting them to their concrete types. It then
 * advances the server a set number of ticks and checks amounts, block state properties and item
 * damage. The helpers fertilityLamp and lampAir build the shared lamp-on-jar scene and count lamp
 * air in a fixed box.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

class VisDevicesTest {
    /**
     * JUnit gives each test a new temporary directory, and each TestServer uses it as its world,
     * so no blocks or player state carry over between tests.
     */
    @TempDir Path world;

    @Test void aRelayLinkedToANodeChargesAWand() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            BlockPos node = new BlockPos(0, 65, 0), relay = new BlockPos(3, 65, 0);
            level.m_7731_(node, TCArcane.AURA_NODE.get().m_49966_(), 3);
            // The node is configured with 20 aer and no other aspect, so aer is the only aspect
            // the wand can gain from it; the check below needs some aer, not a set amount.
            var aer = TCAspects.catalog().require("aer");
            ((AuraNodeBlockEntity) level.m_7702_(node)).configure(new AspectAmounts().add(aer, 20), AuraNodeType.NORMAL, null, "n1", false);
            level.m_7731_(relay, TCArcane.VIS_RELAY.get().m_49966_(), 3);
            // The relay gets 41 ticks after placement before charge is tried; the test relies on
            // it being linked to the node by then.
            server.tick(41);
            // Unlike the wands built with a final true elsewhere, this one is not made full, so
            // any aer it shows afterwards came from the charge.
            ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
            assertTrue(VisCharging.charge(wand, (VisRelayBlockEntity) level.m_7702_(relay)));
            assertTrue(TCItems.CASTING_WAND.get().vis(wand, aer) > 0);
        }
    }

    @Test void repairEnchantedGearIsMendedWithTheWandsVis() {
        try (TestServer server = new TestServer(world)) {
            var player = server.player();
            ItemStack boots = new ItemStack(TCItems.TRAVELLER_BOOTS.get());
            boots.m_41663_(TCEnchantments.REPAIR.get(), 2);
            boots.m_41721_(10);
            player.m_8061_(EquipmentSlot.FEET, boots);
            // The wand goes only into inventory index 20 and is made full (final true); the boots
            // carry no vis, so the mending has to pay from this carried wand.
            player.m_150109_().m_6836_(20, TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, true));
            // Over 80 ticks at two points per 40 ticks, 4 of the 10 damage points are mended,
            // leaving 6.
            server.tick(80);
            // Two points every 40 ticks.
            assertEquals(6, player.m_6844_(EquipmentSlot.FEET).m_41773_());
        }
    }

    @Test void aFertilityLampBreedsOnlyOnVictusDrawnFromItsJar() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            // The two scenes sit 50 blocks apart on x so each lamp has its own jar and cows; only
            // the first jar holds victus.
            Cow[] fed = fertilityLamp(level, 0, TCAspects.catalog().require("victus"));
            Cow[] unfed = fertilityLamp(level, 50, TCAspects.catalog().require("aqua"));
            server.tick(2);
            // One victus buys 20 charges; a pair costs 2.
            assertEquals(4, ((EssentiaJarBlockEntity) level.m_7702_(new BlockPos(0, 65, 0))).amount());
            assertEquals(18, ((ArcaneLampBlockEntity) level.m_7702_(new BlockPos(0, 66, 0))).fuel().charges());
            assertTrue(level.m_8055_(new BlockPos(0, 66, 0)).m_61143_(ArcaneLampBlock.ACTIVE));
            assertTrue(fed[0].isInLove() && fed[1].isInLove());
            // The aqua jar keeps all 5: the lamp draws nothing that is not victus, so it stays
            // unlit and its cows never enter love mode.
            assertEquals(5, ((EssentiaJarBlockEntity) level.m_7702_(new BlockPos(50, 65, 0))).amount());
            assertFalse(level.m_8055_(new BlockPos(50, 66, 0)).m_61143_(ArcaneLampBlock.ACTIVE));
            assertFalse(unfed[0].isInLove() || unfed[1].isInLove());
        }
    }

    @Test void aGrowthLampFedWithHerbaGrowsTheWheatBesideIt() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            level.m_7731_(new BlockPos(0, 65, 0), TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            var jar = (EssentiaJarBlockEntity) level.m_7702_(new BlockPos(0, 65, 0));
            // Five herba go in; the lamp is expected to draw just one of them.
            jar.addToContainer(TCAspects.catalog().require("herba"), 5);
            level.m_7731_(new BlockPos(0, 66, 0), TCArcane.LAMP_OF_GROWTH.get().m_49966_(), 3);
            BlockPos wheat = new BlockPos(2, 65, 0);
            level.m_7731_(wheat.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
            level.m_7731_(wheat, Blocks.f_50092_.m_49966_(), 3);
            // The lamp visits each of its 169 columns once a cycle, in random order.
            server.tick(170);
            int age = level.m_8055_(wheat).m_61143_(CropBlock.f_52244_);
            assertTrue(age > 0);
            // One herba buys 20 charges; each step of growth costs one.
            assertEquals(4, jar.amount());
            // The charges left are tied to the wheat's age: 20 from the one herba, less one per
            // growth step, so age 3 would leave 17.
            assertEquals(20 - age, ((ArcaneLampBlockEntity) level.m_7702_(new BlockPos(0, 66, 0))).fuel().charges());
        }
    }

    /** A lamp of fertility standing on a jar of 5 of the aspect at x, and two cows beside it. */
    private static Cow[] fertilityLamp(ServerLevel level, int x, Aspect aspect) {
        level.m_7731_(new BlockPos(x, 65, 0), TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
        ((EssentiaJarBlockEntity) level.m_7702_(new BlockPos(x, 65, 0))).addToContainer(aspect, 5);
        level.m_7731_(new BlockPos(x, 66, 0), TCArcane.LAMP_OF_FERTILITY.get().m_49966_(), 3);
        Cow[] cows = {new Cow(EntityType.f_20557_, level), new Cow(EntityType.f_20557_, level)};
        for (Cow cow : cows) {
            // Both cows get the same coordinates, x + 2.5, 66, 0.5, two blocks along from the
            // lamp's column at the lamp's height.
            cow.m_6034_(x + 2.5, 66, 0.5);
            level.m_7967_(cow);
        }
        // Returned so the caller can check the love state of both cows.
        return cows;
    }

    @Test void theArcaneLampLightsTheDarkUnderARoofAndTakesItsLightWithIt() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            // A 33 by 33 roof at y 70, from -16 to 16 on both x and z, covers the lamp five blocks
            // below.
            for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) level.m_7731_(new BlockPos(x, 70, z), Blocks.f_50069_.m_49966_(), 3);
            BlockPos lamp = new BlockPos(0, 65, 0);
            level.m_7731_(lamp, TCArcane.ARCANE_LAMP.get().m_49966_(), 3);
            server.tick(100);
            assertTrue(lampAir(level) > 0);
            // The count is taken straight after the lamp is replaced, with no ticks between, so
            // every lamp air block has to go at once.
            level.m_7731_(lamp, Blocks.f_50016_.m_49966_(), 3);
            assertEquals(0, lampAir(level));
        }
    }

    /**
     * Counts LAMP_AIR blocks in the 33-block cube from (-16, 49, -16) to (16, 81, 16), which
     * reaches 16 blocks each way from the lamp at (0, 65, 0).
     */
    private static int lampAir(ServerLevel level) {
        int count = 0;
        for (BlockPos at : BlockPos.m_121940_(new BlockPos(-16, 49, -16), new BlockPos(16, 81, 16)))
            if (level.m_8055_(at).m_60713_(TCArcane.LAMP_AIR.get())) count++;
        return count;
    }

    @Test void aFluxScrubberOnVisTakesFluxWithinItsSphere() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            // The scrubber stands three blocks under the relay at (3, 65, 0), which carries the
            // node's aer to it.
            BlockPos node = new BlockPos(0, 65, 0), scrubber = new BlockPos(3, 62, 0);
            level.m_7731_(node, TCArcane.AURA_NODE.get().m_49966_(), 3);
            var aer = TCAspects.catalog().require("aer");
            ((AuraNodeBlockEntity) level.m_7702_(node)).configure(new AspectAmounts().add(aer, 20), AuraNodeType.NORMAL, null, "n1", false);
            level.m_7731_(new BlockPos(3, 65, 0), TCArcane.VIS_RELAY.get().m_49966_(), 3);
            level.m_7731_(scrubber, TCArcane.FLUX_SCRUBBER.get().m_49966_(), 3);
            // One quantum of gas each, held down by a block above: 15 blocks off, and 16 (on the sphere, left).
            BlockPos inside = scrubber.m_7918_(0, 0, 15), outside = scrubber.m_7918_(0, 0, -16);
            for (BlockPos gas : new BlockPos[] {inside, outside}) {
                level.m_7731_(gas.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
                level.m_7731_(gas, TCArcane.FLUX_GAS.get().m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 1), 3);
            }
            // A sweep of the 33-block cube takes about 2246 ticks.
            server.tick(2400);
            assertTrue(level.m_8055_(inside).m_60795_());
            // The gas 16 blocks away is still there after the full sweep, so the sphere's edge
            // does not count as inside.
            assertTrue(level.m_8055_(outside).m_60713_(TCArcane.FLUX_GAS.get()));
            assertEquals(1, ((FluxScrubberBlockEntity) level.m_7702_(scrubber)).charges());
        }
    }

    @Test void aBoreOnVisMendsARepairEnchantedPickaxeAndLeavesOneWithout() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            var player = server.player();
            BlockPos node = new BlockPos(0, 65, 0), enchanted = new BlockPos(3, 62, 0), plain = new BlockPos(3, 62, 2);
            level.m_7731_(node, TCArcane.AURA_NODE.get().m_49966_(), 3);
            AspectAmounts primals = new AspectAmounts();
            // The node gets all six primal aspects at 50 each, unlike the aer-only nodes of the
            // other tests.
            for (String primal : new String[] {"aer", "terra", "ignis", "aqua", "ordo", "perditio"}) primals.add(TCAspects.catalog().require(primal), 50);
            ((AuraNodeBlockEntity) level.m_7702_(node)).configure(primals, AuraNodeType.NORMAL, null, "n1", false);
            level.m_7731_(new BlockPos(3, 65, 0), TCArcane.VIS_RELAY.get().m_49966_(), 3);
            server.tick(41);
            // The == test compares references; it works because bore runs over the same BlockPos
            // objects declared above, so only the first bore gets a REPAIR pick.
            for (BlockPos bore : new BlockPos[] {enchanted, plain}) {
                level.m_7731_(bore, TCArcane.ARCANE_BORE.get().m_49966_(), 3);
                ItemStack pick = new ItemStack(TCItems.tool(ThaumiumToolType.PICKAXE));
                pick.m_41721_(10);
                if (bore == enchanted) pick.m_41663_(TCEnchantments.REPAIR.get(), 2);
                player.m_21008_(InteractionHand.MAIN_HAND, pick);
                // The pick is put in the main hand and used on the top face of the bore; the bore
                // is expected to take it, since a later click on that face gives it back.
                player.f_8941_.m_7179_(player, level, pick, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(bore), Direction.UP, bore, false));
            }
            server.tick(80);
            // Two points every 40 ticks; taken out again by a click.
            player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(enchanted), Direction.UP, enchanted, false));
            // The pick clicked back out of the enchanted bore has lost 4 of its 10 damage over 80
            // ticks, leaving 6.
            assertEquals(6, player.m_21205_().m_41773_());
            // The plain pick is read inside its bore and still has all 10 damage, so the bore
            // mends only with REPAIR.
            assertEquals(10, ((ArcaneBoreBlockEntity) level.m_7702_(plain)).pick().m_41773_());
        }
    }
}
