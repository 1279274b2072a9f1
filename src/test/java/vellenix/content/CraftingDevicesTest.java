/*
 * Runs the crafting blocks end to end inside a TestServer built on a fresh temporary world: the
 * arcane workbench, the infusion altar, the thaumatorium, the deconstruction table, the focal
 * manipulator, the infernal furnace and the void chest. Each test builds its structure with
 * block-placing helpers and grants research through the server's thaumcraft research command. It
 * then drives the block as a player would, through a click via use, menu buttons, slot moves or a
 * client packet. Finally it advances the world with server ticks and checks inventories, dropped
 * items, jar contents and wand vis. The helpers rely on a block entity existing right after its
 * block is placed, and on the player's open menu being the one the last use opened.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.network.InfusionPlacePacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;

/**
 * Each test opens its own TestServer in a try-with-resources block, so the server is closed even
 * when an assertion fails.
 */
class CraftingDevicesTest {
    /**
     * JUnit supplies a new empty directory for each test, so research granted in one test never
     * carries into another.
     */
    @TempDir Path world;

    /** The player standing beside the block uses it with what is in their main hand, as a click does. */
    private static void use(ServerPlayer player, BlockPos pos) {
        // Stands the player at the block's x-centre, at its height, two and a half blocks toward
        // +z, so the block is within reach; every call moves the player again.
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5);
        // The hit aims at the block's centre on its upper face and is not marked as inside the
        // block. The item used is whatever the main hand holds, so the altar test puts a wand
        // there before calling this.
        player.f_8941_.m_7179_(player, player.m_284548_(), player.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** The items of a kind lying in the world. */
    private static int dropped(ServerLevel level, Item item) {
        // Searches a fixed box from -64 to 64 across and 0 to 128 high, which covers every
        // position the tests build at. It sums stack counts rather than entities, so three items
        // merged into one entity count as three.
        return level.m_6443_(ItemEntity.class, new AABB(-64, 0, -64, 64, 128, 64), entity -> entity.m_32055_().m_150930_(item))
                .stream().mapToInt(entity -> entity.m_32055_().m_41613_()).sum();
    }

    /**
     * Places a fresh workbench and fills its block entity directly before opening it, so the menu
     * sees the contents from the start. fullWand picks a full or an empty iron-capped wooden wand
     * for slot 10; the full one reads 2500 aer in the tests.
     */
    private static ArcaneWorkbenchMenu workbench(TestServer server, BlockPos pos, boolean fullWand) {
        ServerLevel level = server.server().m_129783_();
        level.m_7731_(pos, TCArcane.BLOCK.get().m_49966_(), 3);
        var table = (ArcaneWorkbenchBlockEntity) level.m_7702_(pos);
        table.m_6836_(10, TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, fullWand));
        // One item goes in slots 1, 3, 5 and 7 and another in slot 4: the layout the tests expect
        // to offer a thaumometer for 5 aer and 5 ordo.
        for (int slot : new int[] {1, 3, 5, 7}) table.m_6836_(slot, new ItemStack(Items.f_42417_));
        table.m_6836_(4, new ItemStack(Items.f_42516_));
        use(server.player(), pos);
        // Assumes the click opened the workbench menu; if it did not, the cast throws and the test
        // fails here.
        return (ArcaneWorkbenchMenu) server.player().f_36096_;
    }

    @Test void theArcaneWorkbenchCraftsAResearchedRecipeWithTheWandsVis() {
        try (TestServer server = new TestServer(world)) {
            server.run("thaumcraft research Tester THAUMOMETER");
            var menu = workbench(server, new BlockPos(0, 64, 2), true);
            var aer = TCAspects.catalog().require("aer");
            // The cost is read before the take, so it shows what the pattern needs and not what is
            // left afterwards.
            assertEquals(Map.of(aer, 5, TCAspects.catalog().require("ordo"), 5), menu.visCost());
            menu.m_7648_(server.player(), 0);
            assertTrue(server.player().m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_150930_(TCItems.THAUMOMETER.get()) && stack.m_41613_() == 1));
            // Worked number: the full wand holds 2500 aer, and a listed cost of 5 leaves 1950, so
            // 550 is drawn. That is 110 per listed point, the same ratio as the wand assembly test
            // (9 listed, 990 drawn).
            assertEquals(1950, TCItems.CASTING_WAND.get().vis(menu.wand(), aer));
        }
    }

    @Test void aNumberKeyOnTheResultPaysTheWandsVisAsAClickDoes() {
        try (TestServer server = new TestServer(world)) {
            server.run("thaumcraft research Tester THAUMOMETER");
            var menu = workbench(server, new BlockPos(0, 64, 2), true);
            // Hotbar slot 0 is emptied first so the swap has somewhere to put the result.
            server.player().m_150109_().m_6836_(0, ItemStack.f_41583_);
            // A SWAP click with button 0 sends the result to hotbar slot 0; the vis check below
            // shows this path pays exactly as the ordinary take does.
            menu.m_150399_(0, 0, ClickType.SWAP, server.player());
            assertTrue(server.player().m_150109_().m_8020_(0).m_150930_(TCItems.THAUMOMETER.get()));
            assertEquals(1950, TCItems.CASTING_WAND.get().vis(menu.wand(), TCAspects.catalog().require("aer")));
        }
    }

    @Test void theWorkbenchOffersNoArcaneResultWithoutTheResearchOrTheVis() {
        try (TestServer server = new TestServer(world)) {
            // No research has been granted yet, so even a full wand gets nothing.
            var unresearched = workbench(server, new BlockPos(0, 64, 2), true);
            assertTrue(unresearched.m_38853_(0).m_7993_().m_41619_());
            assertTrue(unresearched.m_7648_(server.player(), 0).m_41619_());
            // The refused take must cost nothing: the wand still holds its full 2500.
            assertEquals(2500, TCItems.CASTING_WAND.get().vis(unresearched.wand(), TCAspects.catalog().require("aer")));
            server.run("thaumcraft research Tester THAUMOMETER");
            // A second table, well away from the first and holding an empty wand: research is now
            // known, but no vis is available.
            var empty = workbench(server, new BlockPos(20, 64, 2), false);
            assertTrue(empty.m_38853_(0).m_7993_().m_41619_());
            assertTrue(empty.m_7648_(server.player(), 0).m_41619_());
        }
    }

    /** Lays the nine grid slots, row by row; null leaves a slot empty. */
    private static void lay(ArcaneWorkbenchMenu menu, Item... grid) {
        // Menu slot 0 is the result and the grid begins at menu index 2, so the nine cells are
        // menu slots 2 to 10, row by row. The array must hold at least nine entries or this
        // throws.
        for (int slot = 0; slot < 9; slot++) menu.m_38853_(2 + slot).m_5852_(grid[slot] == null ? ItemStack.f_41583_ : new ItemStack(grid[slot]));
    }

    @Test void theWorkbenchAssemblesAWandOrSceptreFromPartsWhoseResearchIsKnown() {
        try (TestServer server = new TestServer(world)) {
            // The caps go in the upper-right and lower-left cells with the rod in the centre, a
            // diagonal; with only the gold cap researched, no result is offered.
            Item gold = TCItems.wandComponent("wand_cap_gold"), rod = TCItems.wandComponent("wand_rod_greatwood");
            server.run("thaumcraft research Tester WANDCAPGOLD");
            var menu = workbench(server, new BlockPos(0, 64, 2), true);
            lay(menu, null, null, gold, null, rod, null, gold, null, null);
            assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
            server.run("thaumcraft research Tester ROD_greatwood");
            // The menu is refreshed after the rod research, and the cost and result are read only
            // after that.
            menu.m_38946_();
            var aer = TCAspects.catalog().require("aer");
            assertEquals(9, menu.visCost().get(aer));
            ItemStack wand = menu.m_7648_(server.player(), 0);
            assertTrue(wand.m_150930_(TCItems.CASTING_WAND.get()) && TCItems.CASTING_WAND.get().rod(wand) == WandParts.Rod.GREATWOOD
                    && TCItems.CASTING_WAND.get().cap(wand) == WandParts.Cap.GOLD && !TCItems.CASTING_WAND.get().isSceptre(wand));
            // Worked number: 9 listed aer draws 990 from the table's wand, leaving 1510 of its
            // 2500.
            assertEquals(2500 - 990, TCItems.CASTING_WAND.get().vis(menu.wand(), aer));
            server.run("thaumcraft research Tester CAP_copper");
            // Gold and copper caps mixed give no result even though both are researched.
            lay(menu, null, null, gold, null, rod, null, TCItems.wandComponent("wand_cap_copper"), null, null);
            assertTrue(menu.m_38853_(0).m_7993_().m_41619_());
            // Row by row this reads: empty, gold, charm; empty, rod, gold; gold, empty, empty. The
            // primal charm turns the assembly into a sceptre and raises the listed cost from 9 to
            // 13.
            lay(menu, null, gold, TCItems.PRIMAL_CHARM.get(), null, rod, gold, gold, null, null);
            assertTrue(TCItems.CASTING_WAND.get().isSceptre(menu.m_38853_(0).m_7993_()));
            assertEquals(13, menu.visCost().get(aer));
        }
    }

    /** A whole altar under a matrix at (0,66,0) with four empty pedestals, and jars of 5 aer, ignis and ordo. */
    private static InfusionMatrixBlockEntity altar(ServerLevel level) {
        // The centre pedestal stands two blocks below where the matrix goes.
        level.m_7731_(new BlockPos(0, 64, 0), TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 3);
        // Pillars with their tops stand on the four diagonals around the centre, at x and z of -1
        // and 1, two blocks high.
        for (int dx = -1; dx <= 1; dx += 2)
            for (int dz = -1; dz <= 1; dz += 2) {
                level.m_7731_(new BlockPos(dx, 64, dz), TCArcane.INFUSION_PILLAR.get().m_49966_(), 3);
                level.m_7731_(new BlockPos(dx, 65, dz), TCArcane.INFUSION_PILLAR_TOP.get().m_49966_(), 3);
            }
        // Four outer pedestals, three blocks out along each axis; they start empty and the tests
        // fill them.
        for (BlockPos pedestal : new BlockPos[] {new BlockPos(3, 64, 0), new BlockPos(-3, 64, 0), new BlockPos(0, 64, 3), new BlockPos(0, 64, -3)})
            level.m_7731_(pedestal, TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 3);
        String[] aspects = {"aer", "ignis", "ordo"};
        // Three jars in a row from (6,64,6) to (8,64,6), each holding 5 of one aspect; the tests
        // compare their amounts afterwards to see what the infusion drew.
        for (int i = 0; i < 3; i++) {
            level.m_7731_(new BlockPos(6 + i, 64, 6), TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
            ((EssentiaJarBlockEntity) level.m_7702_(new BlockPos(6 + i, 64, 6))).addToContainer(TCAspects.catalog().require(aspects[i]), 5);
        }
        // The matrix is placed only after the rest of the altar already stands.
        level.m_7731_(new BlockPos(0, 66, 0), TCArcane.INFUSION_MATRIX.get().m_49966_(), 3);
        return (InfusionMatrixBlockEntity) level.m_7702_(new BlockPos(0, 66, 0));
    }

    /**
     * All pedestals are at height 64, so only x and z are taken.
     */
    private static ArcanePedestalBlockEntity pedestal(ServerLevel level, int x, int z) {
        return (ArcanePedestalBlockEntity) level.m_7702_(new BlockPos(x, 64, z));
    }

    @Test void theAltarIsSetUpFromTheInventoryAndAWandClickInfusesWhatStandsOnIt() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            ServerPlayer player = server.player();
            server.run("thaumcraft research Tester FOCUSPRIMAL");
            InfusionMatrixBlockEntity matrix = altar(level);
            // Five items in all, one for the centre and two pairs for the four outer pedestals;
            // the check after the packet expects every one to be placed.
            player.m_150109_().m_6836_(0, new ItemStack(Items.f_42415_));
            player.m_150109_().m_6836_(1, new ItemStack(Items.f_42584_, 2));
            player.m_150109_().m_6836_(2, new ItemStack(Items.f_42417_, 2));
            player.m_6034_(0.5, 64, 2.5);
            // The packet is handled as if the client had sent it, naming the recipe and its centre
            // item; the server takes the items from the inventory.
            TCNetwork.CHANNEL.receiveFromClient(player, new InfusionPlacePacket(ResourceLocation.parse("thaumcraft:infusion/primal_focus"), new ItemStack(Items.f_42415_)));
            assertTrue(player.m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_));
            assertTrue(pedestal(level, 0, 0).m_8020_(0).m_150930_(Items.f_42415_));
            // An empty wand is enough to start the infusion here, since the essentia is drawn from
            // the jars.
            player.m_21008_(InteractionHand.MAIN_HAND, TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false));
            use(player, matrix.m_58899_());
            assertTrue(matrix.crafting());
            // After 55 ticks the infusion is done. Each jar has gone from 5 to 3, so 2 each of
            // aer, ignis and ordo were drawn.
            server.tick(55);
            assertFalse(matrix.crafting());
            assertTrue(pedestal(level, 0, 0).m_8020_(0).m_150930_(TCItems.PRIMAL_FOCUS.get()));
            for (int x = 6; x <= 8; x++) assertEquals(3, ((EssentiaJarBlockEntity) level.m_7702_(new BlockPos(x, 64, 6))).amount());
            for (int[] at : new int[][] {{3, 0}, {-3, 0}, {0, 3}, {0, -3}}) assertTrue(pedestal(level, at[0], at[1]).m_7983_());
        }
    }

    @Test void infusionNeedsTheResearchAndItsCentreAndAnUnbalancedAltarIsUnstable() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            InfusionMatrixBlockEntity matrix = altar(level);
            // The same items as the previous test, put straight onto the pedestals instead of
            // placed by the packet.
            pedestal(level, 0, 0).m_6836_(0, new ItemStack(Items.f_42415_));
            for (int[] at : new int[][] {{3, 0}, {-3, 0}}) pedestal(level, at[0], at[1]).m_6836_(0, new ItemStack(Items.f_42584_));
            for (int[] at : new int[][] {{0, 3}, {0, -3}}) pedestal(level, at[0], at[1]).m_6836_(0, new ItemStack(Items.f_42417_));
            // Without FOCUSPRIMAL the start is refused.
            assertFalse(matrix.craftingStart(server.player()));
            server.run("thaumcraft research Tester FOCUSPRIMAL");
            // A lone empty pedestal with nothing across from it scores 2.
            level.m_7731_(new BlockPos(5, 64, 0), TCArcane.ARCANE_PEDESTAL.get().m_49966_(), 3);
            assertTrue(matrix.craftingStart(server.player()));
            assertEquals(2, matrix.instability());
            // The centre taken off: the infusion ends at its next cycle, and nothing is drawn or made.
            pedestal(level, 0, 0).m_8016_(0);
            // Five ticks let the matrix reach its next cycle and notice that the centre is gone.
            server.tick(5);
            assertFalse(matrix.crafting());
            // Sixty more ticks, past the 55 a whole infusion took, show that nothing finishes
            // late.
            server.tick(60);
            assertTrue(pedestal(level, 0, 0).m_7983_());
            assertEquals(5, ((EssentiaJarBlockEntity) level.m_7702_(new BlockPos(6, 64, 6))).amount());
        }
    }

    @Test void aThaumatoriumChosenARecipeInItsMenuDrawsTheEssentiaAndTransmutes() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            ServerPlayer player = server.player();
            server.run("thaumcraft research Tester BASICTHAUMATURGY");
            // Lower half at (10,65,10), so upper is (10,66,10).
            BlockPos upper = thaumatorium(level, new BlockPos(10, 65, 10));
            // The alembics stand beside the upper half, on its north and west sides.
            AlembicBlockEntity metallum = alembic(level, upper.m_121945_(Direction.NORTH), "metallum", 4);
            alembic(level, upper.m_121945_(Direction.WEST), "lucrum", 3);
            use(player, upper);
            var menu = (ThaumatoriumMenu) player.f_36096_;
            // Two inputs go into the menu's slot 0.
            menu.m_38853_(0).m_5852_(new ItemStack(Items.f_42416_, 2));
            // Button 0 picks the first listed recipe; it is accepted only because BASICTHAUMATURGY
            // was granted.
            assertTrue(menu.m_6366_(player, 0));
            // After 60 ticks one input has been used and one result lies in the world rather than
            // in the menu. The metallum alembic, which held 4, is empty.
            server.tick(60);
            assertEquals(1, dropped(level, Items.f_42417_));
            assertEquals(1, menu.m_38853_(0).m_7993_().m_41613_());
            assertEquals(0, metallum.amount());
        }
    }

    private static AlembicBlockEntity alembic(ServerLevel level, BlockPos pos, String aspect, int amount) {
        level.m_7731_(pos, TCArcane.ALEMBIC.get().m_49966_(), 3);
        // The block entity is read right after placement.
        var alembic = (AlembicBlockEntity) level.m_7702_(pos);
        alembic.addToContainer(TCAspects.catalog().require(aspect), amount);
        return alembic;
    }

    /** A thaumatorium facing east over a crucible on soul fire, lower half at the position; the answer is its upper half. */
    private static BlockPos thaumatorium(ServerLevel level, BlockPos lower) {
        // From the bottom up: the fire two blocks below, the crucible directly under the lower
        // half, then the two halves.
        level.m_7731_(lower.m_6625_(2), Blocks.f_50084_.m_49966_(), 3);
        level.m_7731_(lower.m_7495_(), TCArcane.CRUCIBLE.get().m_49966_(), 3);
        var state = TCArcane.THAUMATORIUM.get().m_49966_().m_61124_(ThaumatoriumBlock.FACING, Direction.EAST);
        level.m_7731_(lower, state, 3);
        // Both halves share the east facing; only UPPER differs.
        level.m_7731_(lower.m_7494_(), state.m_61124_(ThaumatoriumBlock.UPPER, true), 3);
        return lower.m_7494_();
    }

    @Test void theThaumatoriumMenuOffersResearchedRecipesUpToItsMnemonicLimit() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            ServerPlayer player = server.player();
            // Uses the lower half this time, where the previous test clicked the upper half.
            BlockPos lower = thaumatorium(level, new BlockPos(10, 65, 10)).m_7495_();
            use(player, lower);
            var menu = (ThaumatoriumMenu) player.f_36096_;
            menu.m_38853_(0).m_5852_(new ItemStack(Items.f_42416_));
            // Before research no recipe is offered for this input, so button 0 is refused.
            assertFalse(menu.m_6366_(player, 0));
            server.run("thaumcraft research Tester BASICTHAUMATURGY");
            assertTrue(menu.m_6366_(player, 0));
            // The chosen recipe stays listed first; the pearl's comes second and finds no room.
            menu.m_38853_(0).m_5852_(new ItemStack(Items.f_42584_));
            assertFalse(menu.m_6366_(player, 1));
            // A mnemonic matrix facing south, directly north of the lower half, raises the limit
            // to 3, so the second recipe fits beside the first.
            level.m_7731_(lower.m_121945_(Direction.NORTH), TCArcane.MNEMONIC_MATRIX.get().m_49966_().m_61124_(MnemonicMatrixBlock.FACING, Direction.SOUTH), 3);
            assertTrue(menu.m_6366_(player, 1));
            assertEquals(2, menu.process().selected().size());
            assertEquals(3, menu.process().limit());
        }
    }

    /**
     * Opens a table at the origin with 16 items in its menu slot 0.
     */
    private static DeconstructionTableBlockEntity deconstructionTable(TestServer server) {
        BlockPos pos = new BlockPos(0, 64, 0);
        server.server().m_129783_().m_7731_(pos, TCArcane.DECONSTRUCTION_TABLE.get().m_49966_(), 3);
        use(server.player(), pos);
        server.player().f_36096_.m_38853_(0).m_5852_(new ItemStack(Items.f_42584_, 16));
        var table = (DeconstructionTableBlockEntity) server.server().m_129783_().m_7702_(pos);
        // Ticks one at a time until a primal is pending. The bound of 16 × 40 = 640 ticks allows
        // up to 40 ticks per item; if nothing is pending by then, the caller reads null.
        for (int tick = 0; tick < 16 * 40 && table.pending() == null; tick++) server.tick(1);
        return table;
    }

    private static int pool(TestServer server, Aspect aspect) {
        // The player's knowledge snapshot must exist, or orElseThrow fails the test.
        return KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow().poolAmount(aspect);
    }

    @Test void theDeconstructionTableBreaksAnItemIntoAPrimalThePlayerClaims() {
        try (TestServer server = new TestServer(world)) {
            var table = deconstructionTable(server);
            // Reads whichever primal the table produced rather than assuming one.
            Aspect aspect = table.pending();
            int before = pool(server, aspect);
            // Button 1 claims the pending primal into the player's pool and clears it from the
            // table.
            assertTrue(server.player().f_36096_.m_6366_(server.player(), 1));
            assertEquals(before + 1, pool(server, aspect));
            assertNull(table.pending());
        }
    }

    @Test void aPendingPrimalHoldsTheTableUntilClosingTheMenuClaimsIt() {
        try (TestServer server = new TestServer(world)) {
            var table = deconstructionTable(server);
            Aspect aspect = table.pending();
            int left = table.m_8020_(0).m_41613_(), before = pool(server, aspect);
            // 80 ticks, enough for two more items at 40 each, leave the stack untouched: an
            // unclaimed primal stops further breakdown.
            server.tick(80);
            assertEquals(left, table.m_8020_(0).m_41613_());
            // Closing the player's menu claims the primal just as button 1 does.
            server.player().m_6915_();
            assertEquals(before + 1, pool(server, aspect));
            assertNull(table.pending());
        }
    }

    /** An aura node of 50 of each primal with a linked relay three blocks east of it, at (3,65,0). */
    private static void visNetwork(TestServer server) {
        var level = server.server().m_129783_();
        // The node sits at (0,65,0), level with the relay three blocks east.
        BlockPos node = new BlockPos(0, 65, 0);
        level.m_7731_(node, TCArcane.AURA_NODE.get().m_49966_(), 3);
        AspectAmounts primals = new AspectAmounts();
        // Every primal in the catalogue gets 50, however many the catalogue holds.
        for (Aspect primal : TCAspects.catalog().primals()) primals.add(primal, 50);
        ((AuraNodeBlockEntity) level.m_7702_(node)).configure(primals, AuraNodeType.NORMAL, null, "n1", false);
        level.m_7731_(new BlockPos(3, 65, 0), TCArcane.VIS_RELAY.get().m_49966_(), 3);
    }

    /** A focal manipulator beside the relay of a vis network, its menu open with a shock focus in it. */
    private static FocalManipulatorBlockEntity manipulator(TestServer server) {
        visNetwork(server);
        // The manipulator stands directly east of the relay.
        BlockPos pos = new BlockPos(4, 65, 0);
        server.server().m_129783_().m_7731_(pos, TCArcane.FOCAL_BLOCK.get().m_49966_(), 3);
        // The world runs 41 ticks after placement, before the menu opens and the focus goes in.
        server.tick(41);
        use(server.player(), pos);
        server.player().f_36096_.m_38853_(0).m_5852_(new ItemStack(TCItems.SHOCK_FOCUS.get()));
        return (FocalManipulatorBlockEntity) server.server().m_129783_().m_7702_(pos);
    }

    @Test void theFocalManipulatorUpgradesAFocusForExperienceAndNetworkVis() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            var manipulator = manipulator(server);
            // The player gets 100 before choosing; the next test shows the choice is refused
            // without it.
            player.m_6756_(100);
            // The button id is the upgrade's own id.
            assertTrue(player.f_36096_.m_6366_(player, FocusUpgrade.POTENCY.id));
            // The job begins at size 400 and counts down, and availablePoints drops to 93. The
            // loop stops once the size reaches 0 or after 400 ticks.
            assertEquals(400, manipulator.size());
            assertEquals(93, FocalUpgradePlan.availablePoints(player));
            for (int tick = 0; tick < 400 && manipulator.size() > 0; tick++) server.tick(1);
            assertEquals(1, TCItems.SHOCK_FOCUS.get().upgradeLevel(manipulator.m_8020_(0), FocusUpgrade.POTENCY.id));
        }
    }

    @Test void theManipulatorRefusesWithoutExperienceAndAFocusSwappedInCancelsTheJob() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            var manipulator = manipulator(server);
            assertFalse(player.f_36096_.m_6366_(player, FocusUpgrade.POTENCY.id));
            player.m_6756_(100);
            assertTrue(player.f_36096_.m_6366_(player, FocusUpgrade.POTENCY.id));
            // Putting a new focus in slot 0 while the job runs cancels it, and its size drops to
            // 0.
            player.f_36096_.m_38853_(0).m_5852_(new ItemStack(TCItems.SHOCK_FOCUS.get()));
            assertEquals(0, manipulator.size());
            // The vis is already stored: an uncancelled job would finish within a few ticks.
            server.tick(40);
            assertEquals(0, TCItems.SHOCK_FOCUS.get().upgradeLevel(manipulator.m_8020_(0), FocusUpgrade.POTENCY.id));
        }
    }

    /** An infernal furnace core at (3,63,0) with bellows blowing into it from the west, east and south. */
    private static BlockPos infernalFurnace(ServerLevel level) {
        // The core sits two blocks below the relay that visNetwork puts at (3,65,0).
        BlockPos core = new BlockPos(3, 63, 0);
        level.m_7731_(core, TCArcane.INFERNAL_FURNACE.get().m_49966_(), 3);
        for (Direction side : new Direction[] {Direction.WEST, Direction.EAST, Direction.SOUTH})
            level.m_7731_(core.m_5484_(side, 2), TCArcane.BELLOWS.get().m_49966_().m_61124_(BellowsBlock.FACING, side.m_122424_()), 3);
        return core;
    }

    @Test void theInfernalFurnaceSmeltsWhatFallsInOnVisWithABonusForEachBellows() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            visNetwork(server);
            BlockPos core = infernalFurnace(level);
            // Three raw items in one entity are dropped at the core's centre.
            level.m_7967_(new ItemEntity(level, core.m_123341_() + 0.5, core.m_123342_() + 0.5, core.m_123343_() + 0.5, new ItemStack(Items.RAW_IRON, 3)));
            server.tick(300);
            assertEquals(0, dropped(level, Items.RAW_IRON));
            // Every one of the three raw items became one of the result item.
            assertEquals(3, dropped(level, Items.f_42416_));
            // With three bellows the bonus is certain.
            assertEquals(3, dropped(level, Items.IRON_NUGGET));
        }
    }

    @Test void withoutVisTheFurnaceSmeltsNothingAndWhatCannotSmeltBurnsUp() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            // No visNetwork here, so the furnace has no vis to draw.
            BlockPos core = infernalFurnace(level);
            for (Item item : new Item[] {Items.RAW_IRON, Items.STICK})
                level.m_7967_(new ItemEntity(level, core.m_123341_() + 0.5, core.m_123342_() + 0.5, core.m_123343_() + 0.5, new ItemStack(item, 3)));
            // After 300 ticks the sticks, the raw items and any result are all gone: nothing
            // smelted, and what fell in was destroyed.
            server.tick(300);
            assertEquals(0, dropped(level, Items.STICK));
            assertEquals(0, dropped(level, Items.RAW_IRON));
            assertEquals(0, dropped(level, Items.f_42416_));
        }
    }

    @Test void aVoidChestPagesItsHundredAndEightSlotsAndKeepsThemWhenSaved() {
        try (TestServer server = new TestServer(world)) {
            ServerLevel level = server.server().m_129783_();
            BlockPos pos = new BlockPos(0, 64, 0);
            level.m_7731_(pos, TCArcane.VOID_CHEST.get().m_49966_(), 3);
            var chest = (StorageChestBlockEntity) level.m_7702_(pos);
            assertEquals(108, chest.m_6643_());
            // Slot 100 is filled directly, before the menu opens.
            chest.m_6836_(100, new ItemStack(Items.f_42415_, 5));
            use(server.player(), pos);
            var menu = (StorageChestMenu) server.player().f_36096_;
            assertEquals(2, menu.pages());
            // Menu slot 100 is inactive while the first page shows.
            assertFalse(menu.m_38853_(100).m_6659_());
            // Button 1 turns to the second page and activates slot 100; button 2 is refused
            // because there are only two pages.
            assertTrue(menu.m_6366_(server.player(), 1));
            assertTrue(menu.m_38853_(100).m_6659_());
            assertFalse(menu.m_6366_(server.player(), 2));
            // The saved tag is loaded into a new block entity with the same position and state,
            // and the five in slot 100 come back.
            CompoundTag saved = chest.m_187482_();
            var loaded = new StorageChestBlockEntity(pos, level.m_8055_(pos));
            loaded.m_142466_(saved);
            assertEquals(5, loaded.m_8020_(100).m_41613_());
        }
    }
}
