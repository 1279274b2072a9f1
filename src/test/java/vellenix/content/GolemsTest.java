/*
 * Covers golem behaviour from configuration to work in the world. One part runs without ticking:
 * configuration rules, saving and loading, the placer item, and the bell and menu. Another part
 * places chests, jars, crops or walls on a stone floor, lets a golem run for a set number of
 * ticks, and checks what moved. The golem helper builds each golem in a fixed order: position,
 * then configure, then home, then owner, then refreshConfiguration, and only then adds it to the
 * level. GolemConfiguration values from core() start as advanced wood with one core installed.
 * count, chest, jar and golemAt fetch things back for the assertions.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import vellenix.aspect.TCAspects;
import vellenix.network.GolemBellResetPacket;
import vellenix.network.TCNetwork;

class GolemsTest {
    @TempDir Path world;

    @Test void configurationRulesHoldAndASavedGolemLoadsUnchanged() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            var config = new GolemConfiguration(GolemMaterial.WOOD, true);
            assertTrue(config.installCore(GolemCoreType.GATHER));
            // After one core is in, a second is refused, even a different type.
            assertFalse(config.installCore(GolemCoreType.FILL));
            assertTrue(config.installUpgrade(0));
            assertTrue(config.installUpgrade(3));
            // The first two upgrades are accepted and the third refused. The saved array keeps the
            // accepted ones in install order, 0 then 3.
            assertFalse(config.installUpgrade(1));
            assertTrue(config.decorate('F'));
            assertFalse(config.decorate('H'));
            assertTrue(config.decorate('G'));
            // 'H' and 'V' are refused while 'F' and 'G' go in, so the saved decorations read "FG"
            // in the order given.
            assertFalse(config.decorate('V'));
            var tag = new CompoundTag();
            config.save(tag);
            var loaded = GolemConfiguration.load(tag);
            assertEquals(GolemCoreType.GATHER, loaded.core());
            assertEquals(0, loaded.upgrades()[0]);
            assertEquals(3, loaded.upgrades()[1]);
            assertEquals("FG", loaded.decorations());
            // The loaded range must match 26.4 to within 1e-4.
            assertEquals(26.4f, loaded.range(), 1e-4f);

            var golem = golem(level, new BlockPos(2, 64, 3), Direction.NORTH, config);
            golem.carried(new ItemStack(Items.f_42416_, 3));
            golem.filters().sample(1, new ItemStack(Items.f_42415_));
            // The marker is set in the golem's own dimension, at (5, 64, 5), facing east with byte
            // 4.
            golem.markers().replace(List.of(new GolemMarker(new BlockPos(5, 64, 5), level.m_46472_().m_135782_(), Direction.EAST, (byte) 4)));
            golem.m_21153_(17);
            var saved = new CompoundTag();
            // The golem is saved into a tag and loaded into a new golem that was never added to
            // the level, so everything checked below has to come from the tag.
            golem.m_7380_(saved);
            var copy = TCEntities.GOLEM.get().m_20615_(level);
            copy.m_7378_(saved);
            assertEquals(new BlockPos(2, 64, 3), copy.home());
            assertEquals(Direction.NORTH, copy.homeFacing());
            assertEquals("Tester", copy.ownerName());
            assertEquals(3, copy.carried().m_41613_());
            assertEquals(Items.f_42415_, copy.filters().sample(1).m_41720_());
            // Markers are compared through their saved form, so both sets must serialise the same.
            assertEquals(golem.markers().save(), copy.markers().save());
            assertEquals(17, copy.m_21223_());
            assertEquals(GolemCoreType.GATHER, copy.configuration().core());
        }
    }

    @Test void aPlacerSpawnsTheGolemItCarries() {
        try (TestServer server = new TestServer(world)) {
            floor(server);
            var player = server.player();
            var stack = new ItemStack(TCItems.golem(GolemMaterial.CLAY));
            var tag = stack.m_41784_();
            // Core byte 0 in the placer's tag comes back as FILL, and the golem's configuration is
            // marked advanced with the decorations "HG".
            tag.m_128344_("core", (byte) 0);
            tag.m_128379_("advanced", true);
            tag.m_128382_("upgrades", new byte[] {4, 5});
            tag.m_128359_("deco", "HG");
            player.m_21008_(InteractionHand.MAIN_HAND, stack);
            var p = new BlockPos(0, 63, 0);
            // onItemUseFirst is called directly on the top face of the floor block at y 63, so the
            // golem appears in the air block above it.
            var result = stack.m_41720_().onItemUseFirst(stack, new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false)));
            assertEquals(InteractionResult.SUCCESS, result);
            var golem = golemAt(server, new BlockPos(0, 64, 0));
            assertEquals(new BlockPos(0, 64, 0), golem.home());
            // The home facing is the clicked face, UP, and the owner comes from the using player.
            assertEquals(Direction.UP, golem.homeFacing());
            assertEquals("Tester", golem.ownerName());
            assertEquals(GolemCoreType.FILL, golem.configuration().core());
            assertTrue(golem.configuration().advanced());
            assertEquals("HG", golem.configuration().decorations());
            // A clay golem placed this way starts at 30 health, and the placer stack is used up.
            assertEquals(30, golem.m_21223_());
            assertTrue(stack.m_41619_());
        }
    }

    @Test void aGatherGolemBringsLooseItemsHome() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            var chest = chest(level, new BlockPos(0, 64, 0));
            golem(level, new BlockPos(1, 64, 0), Direction.EAST, core(GolemCoreType.GATHER));
            // The loose stack of 5 lies at (4.5, 64, 2.5), a few blocks from the golem's home at
            // (1, 64, 0), which stands next to the chest.
            level.m_7967_(new ItemEntity(level, 4.5, 64, 2.5, new ItemStack(Items.f_42416_, 5)));
            server.tick(100);
            // All 5 must be in the chest within 100 ticks, which means at least one full trip out
            // and back.
            assertEquals(5, count(chest, Items.f_42416_));
        }
    }

    /** The chest answers with the handler over both halves, so a full half is no dead end. */
    @Test void aGatherGolemHomeOnAFullHalfOfADoubleChestStoresInTheOtherHalf() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            // Facing east, a left half has its right half to the south.
            var chest = Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.EAST);
            level.m_7731_(new BlockPos(0, 64, 0), chest.m_61124_(ChestBlock.f_51479_, ChestType.LEFT), 3);
            level.m_7731_(new BlockPos(0, 64, 1), chest.m_61124_(ChestBlock.f_51479_, ChestType.RIGHT), 3);
            var full = (ChestBlockEntity) level.m_7702_(new BlockPos(0, 64, 0));
            // Every slot of the left half is filled with a full stack of 64, so there is no space
            // left in that half.
            for (int i = 0; i < full.m_6643_(); i++) full.m_6836_(i, new ItemStack(Items.f_41905_, 64));
            golem(level, new BlockPos(1, 64, 0), Direction.EAST, core(GolemCoreType.GATHER));
            level.m_7967_(new ItemEntity(level, 4.5, 64, 2.5, new ItemStack(Items.f_42416_, 5)));
            server.tick(100);
            // The 5 items are counted in the right half at (0, 64, 1), the one the golem's home
            // does not touch.
            assertEquals(5, count((ChestBlockEntity) level.m_7702_(new BlockPos(0, 64, 1)), Items.f_42416_));
        }
    }

    @Test void aFillGolemFetchesOnlyTheFilteredItemFromItsMarker() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            var home = chest(level, new BlockPos(0, 64, 0));
            var sourcePos = new BlockPos(6, 64, 0);
            var source = chest(level, sourcePos);
            source.m_6836_(0, new ItemStack(Items.f_42415_, 3));
            source.m_6836_(1, new ItemStack(Items.f_42416_, 10));
            var golem = golem(level, new BlockPos(1, 64, 0), Direction.EAST, core(GolemCoreType.FILL));
            // The filter sample is in slot 0, and the source chest holds two kinds of item, so the
            // counts show whether the filter was followed.
            golem.filters().sample(0, new ItemStack(Items.f_42416_));
            // Byte -1 on this marker, with an UP facing, points the golem at the source chest six
            // blocks east of home.
            golem.markers().replace(List.of(new GolemMarker(sourcePos, level.m_46472_().m_135782_(), Direction.UP, (byte) -1)));
            server.tick(100);
            assertEquals(10, count(home, Items.f_42416_));
            assertEquals(0, count(source, Items.f_42416_));
            // The unfiltered stack of 3 stays in the source chest, while all 10 of the filtered
            // item end up at home.
            assertEquals(3, count(source, Items.f_42415_));
        }
    }

    @Test void aHarvestGolemReapsRipeWheatAndReplants() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            var crop = new BlockPos(4, 64, 1);
            // A block is set under the crop before the crop itself, and the crop starts at age 7.
            level.m_7731_(crop.m_7495_(), Blocks.f_50093_.m_49966_(), 3);
            level.m_7731_(crop, Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7), 3);
            var config = core(GolemCoreType.HARVEST);
            // Upgrade 4 is installed on top of the HARVEST core; the return value is not checked
            // here.
            config.installUpgrade(4);
            golem(level, new BlockPos(0, 64, 0), Direction.UP, config);
            // Ripe wheat drops 0-3 seeds at random: one lies ready for the replanting.
            level.m_7967_(new ItemEntity(level, 4.5, 64.2, 1.5, new ItemStack(Items.f_42404_)));
            server.tick(100);
            // After harvest the crop block is back to its plain default state, which shows it was
            // replanted rather than left empty.
            assertEquals(Blocks.f_50092_.m_49966_(), level.m_8055_(crop));
            // At least one item of the harvested kind must lie within 8 blocks of the crop.
            assertFalse(level.m_45976_(ItemEntity.class, new AABB(crop).m_82400_(8)).stream()
                    .filter(item -> item.m_32055_().m_150930_(Items.f_42405_)).toList().isEmpty());
        }
    }

    @Test void anEssentiaGolemCarriesFromItsHomeJarToTheMarkedJar() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            var aer = TCAspects.catalog().require("aer");
            var homeJar = jar(level, new BlockPos(0, 64, 0));
            var target = new BlockPos(2, 64, 1);
            var targetJar = jar(level, target);
            homeJar.addToContainer(aer, 20);
            var golem = golem(level, new BlockPos(1, 64, 0), Direction.EAST, core(GolemCoreType.ESSENTIA));
            // The only marker points at the target jar, so the golem's job is to move the home
            // jar's 20 aer there.
            golem.markers().replace(List.of(new GolemMarker(target, level.m_46472_().m_135782_(), Direction.UP, (byte) -1)));
            server.tick(60);
            assertEquals(0, homeJar.amount());
            assertEquals(20, targetJar.amount());
            // The target jar holds all 20 and now reports aer as its aspect, having started empty.
            assertEquals(aer, targetJar.aspect());
        }
    }

    @Test void golemsWalkThroughDoorsButNotCobwebs() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            wall(level, Blocks.f_50154_);
            var golem = golem(level, new BlockPos(0, 64, 0), Direction.UP, new GolemConfiguration(GolemMaterial.WOOD, false));
            // planFrom takes an explicit start, (0, 64, 0), and end, (6, 64, 0), so the path
            // through the wall's one gap is planned without moving the golem.
            var path = ((GolemDoorNavigation) golem.m_21573_()).planFrom(new BlockPos(0, 64, 0), new BlockPos(6, 64, 0), 0);
            assertTrue(path.m_77403_());
            golem.m_21573_().m_26536_(path, 1.0);
            server.tick(60);
            // After following the path for 60 ticks the golem must stand on the far side at (6,
            // 64, 0).
            assertEquals(new BlockPos(6, 64, 0), golem.m_20183_());

            wall(level, Blocks.f_50033_);
            // The plan is made again from the original start, even though the golem now stands at
            // the goal, so only the changed gap block can make it fail.
            var blocked = ((GolemDoorNavigation) golem.m_21573_()).planFrom(new BlockPos(0, 64, 0), new BlockPos(6, 64, 0), 0);
            // Either no path is returned or the returned one is not complete; both count as
            // refusing the gap.
            assertTrue(blocked == null || !blocked.m_77403_());
        }
    }

    @Test void aGolemWalledInAwayFromHomeIsBroughtHome() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            var home = new BlockPos(0, 64, 0);
            var golem = golem(level, home, Direction.UP, core(GolemCoreType.GATHER));
            var cell = new BlockPos(5, 64, 5);
            for (Direction side : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST})
                for (int y = 0; y < 3; y++) level.m_7731_(cell.m_121945_(side).m_6630_(y), Blocks.f_50069_.m_49966_(), 3);
            // The golem is moved into the cell after it has been set up with its home at the
            // origin.
            golem.m_6034_(5.5, 64.0, 5.5);
            server.tick(30);
            // Within 30 ticks the golem must be standing on its home block again.
            assertEquals(home, golem.m_20183_());
        }
    }

    @Test void theBellMarksAndResetsAndTheMenuEditsAPausedGolem() {
        try (TestServer server = new TestServer(world)) {
            var level = floor(server);
            var player = server.player();
            var config = core(GolemCoreType.FILL);
            config.installUpgrade(4);
            var golem = golem(level, new BlockPos(0, 64, 0), Direction.UP, config);
            var bell = new ItemStack(TCItems.GOLEM_BELL.get());
            player.m_21008_(InteractionHand.MAIN_HAND, bell);
            // Using the bell on the golem returns SUCCESS, and the click on a floor block that
            // follows then gives that golem one marker.
            assertEquals(InteractionResult.SUCCESS, bell.m_41720_().m_6880_(bell, player, golem, InteractionHand.MAIN_HAND));
            var p = new BlockPos(3, 63, 3);
            bell.m_41720_().m_6225_(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(p), Direction.UP, p, false)));
            assertEquals(1, golem.markers().inDimension(level.m_46472_().m_135782_()).size());
            // The reset packet is handed to the channel as if it came from this player, for the
            // main hand. Its effect shows only after the tick below.
            TCNetwork.CHANNEL.receiveFromClient(player, new GolemBellResetPacket(InteractionHand.MAIN_HAND));
            server.tick(1);
            assertTrue(golem.markers().inDimension(level.m_46472_().m_135782_()).isEmpty());

            // Opening the menu pauses the golem; closing it through removed lets it work again.
            var menu = new GolemMenu(1, player.m_150109_(), golem);
            assertFalse(golem.workEnabled());
            // Button 68 turns on axisAligned and button 69 sets the container order to NEAREST, as
            // the checks right after each click show.
            assertTrue(menu.clickMenuButton(player, 68));
            assertTrue(golem.configuration().axisAligned());
            assertTrue(menu.clickMenuButton(player, 69));
            assertEquals(GolemConfiguration.ContainerOrder.NEAREST, golem.configuration().containerOrder());
            assertTrue(menu.clickMenuButton(player, 50));
            assertTrue(golem.configuration().toggle(0));
            // Button 50 is accepted and turns on toggle 0, while button 51 is refused.
            assertFalse(menu.clickMenuButton(player, 51));
            assertTrue(menu.clickMenuButton(player, 8));
            assertEquals(0, golem.filters().color(2));
            menu.clickMenuButton(player, 2);
            menu.clickMenuButton(player, 2);
            // Button 8 leaves filter 2's color at 0; two presses of button 2 from there leave it
            // at 15.
            assertEquals(15, golem.filters().color(2));
            // Button 67 is refused.
            assertFalse(menu.clickMenuButton(player, 67));
            menu.removed(player);
            assertTrue(golem.workEnabled());
        }
    }

    private static ServerLevel floor(TestServer server) {
        var level = server.server().m_129783_();
        // The floor is 17 by 17 at y 63, from -8 to 8 on x and z, so every block the tests place
        // at y 64 stands on it.
        for (int x = -8; x <= 8; x++)
            for (int z = -8; z <= 8; z++) level.m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
        return level;
    }

    private static GolemConfiguration core(GolemCoreType core) {
        var config = new GolemConfiguration(GolemMaterial.WOOD, true);
        // The result of installCore is ignored here; the configuration is always advanced wood,
        // which accepts a first core.
        config.installCore(core);
        return config;
    }

    private static GolemEntity golem(ServerLevel level, BlockPos home, Direction facing, GolemConfiguration config) {
        // The golem is set up in full before it is added to the level, so it never runs a tick
        // without its configuration, home or owner.
        var golem = TCEntities.GOLEM.get().m_20615_(level);
        golem.m_7678_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 0, 0);
        golem.state().configure(config);
        golem.state().home(home, facing);
        golem.state().owner("Tester");
        // refreshConfiguration comes after configure, home and owner, so the golem picks up all
        // three.
        golem.refreshConfiguration();
        level.m_7967_(golem);
        return golem;
    }

    private static GolemEntity golemAt(TestServer server, BlockPos pos) {
        // This takes the first golem within one block of the position. List.get(0) throws if the
        // list is empty, which fails the test.
        return server.server().m_129783_().m_45976_(GolemEntity.class, new AABB(pos).m_82400_(1)).get(0);
    }

    private static ChestBlockEntity chest(ServerLevel level, BlockPos pos) {
        level.m_7731_(pos, Blocks.f_50087_.m_49966_(), 3);
        // Setting the chest block creates its block entity, which is read back at once and cast to
        // ChestBlockEntity.
        return (ChestBlockEntity) level.m_7702_(pos);
    }

    private static EssentiaJarBlockEntity jar(ServerLevel level, BlockPos pos) {
        level.m_7731_(pos, TCArcane.ESSENTIA_JAR.get().m_49966_(), 3);
        return (EssentiaJarBlockEntity) level.m_7702_(pos);
    }

    private static int count(ChestBlockEntity chest, Item item) {
        int total = 0;
        // Adds up stack sizes over every slot that holds the item, so one item split across
        // several stacks is counted in full.
        for (int i = 0; i < chest.m_6643_(); i++) if (chest.m_8020_(i).m_150930_(item)) total += chest.m_8020_(i).m_41613_();
        return total;
    }

    /** A two-high stone wall along x = 3 with the given block in its gap at (3, 64, 0). */
    private static void wall(ServerLevel level, Block gap) {
        // The wall runs the whole floor's width, z -8 to 8, two blocks high, so the gap set next
        // is the only way through.
        for (int z = -8; z <= 8; z++)
            for (int y = 64; y <= 65; y++) level.m_7731_(new BlockPos(3, y, z), Blocks.f_50069_.m_49966_(), 3);
        level.m_7731_(new BlockPos(3, 64, 0), gap.m_49966_(), 3);
    }
}
