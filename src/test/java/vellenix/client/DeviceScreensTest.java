/*
 * Checks that each device's menu opened on the server gets its registered client screen, and that
 * the screen's input reaches that menu. Each test builds a device in the temporary world and opens
 * it with use, or in the harness's case with the held item. It then puts inputs straight into the
 * server menu's slots. screen() builds the client screen over that same server menu object and
 * probes every slot. buttons() then picks the screen's Button widgets. Because the screen wraps
 * the server's menu, pressing a button or clicking a slot changes server state at once, and the
 * assertions read that state back from the menu or the block entity.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;
import vellenix.content.AuraNodeBlockEntity;
import vellenix.content.AuraNodeType;
import vellenix.content.DeconstructionTableBlockEntity;
import vellenix.content.DeconstructionTableMenu;
import vellenix.content.FocalManipulatorBlockEntity;
import vellenix.content.FocalManipulatorMenu;
import vellenix.content.FocusUpgrade;
import vellenix.content.HoverFuel;
import vellenix.content.HoverHarnessMenu;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.content.ThaumatoriumBlock;
import vellenix.content.ThaumatoriumMenu;
import vellenix.research.KnowledgeSavedData;

/** Each device opened by the player gets the screen the client registered for its menu, and that screen's buttons reach the server's menu. */
class DeviceScreensTest {
    /**
     * Each test gets a fresh world directory, so blocks and research from one test never reach
     * another.
     */
    @TempDir Path world;

    /**
     * Moves the player to the block's height, offset by 0.5 in x and 2.5 in z from the block's
     * corner. It then has the player use the main-hand stack on the block's top face, aimed at its
     * centre. Every device test opens its menu this way.
     */
    private static void use(ServerPlayer player, BlockPos pos) {
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5);
        player.f_8941_.m_7179_(player, player.m_284548_(), player.m_21205_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** The screen the client's registered factory builds over the open menu, laid out on a 400 by 300 window; every slot of the menu is found under the pointer at its place. */
    private static <M extends AbstractContainerMenu> AbstractContainerScreen<?> screen(TestServer server, MenuType<M> type, Class<M> menuType) {
        // Fails at once unless the server player already has a menu of the expected class open,
        // and returns it typed so the screen is built over that exact object.
        M menu = assertInstanceOf(menuType, server.player().f_36096_);
        // MenuScreens.create runs whichever factory the client registered for this menu type. The
        // cast fails if that factory builds something other than a container screen.
        var screen = (AbstractContainerScreen<?>) MenuScreens.create(type, menu, server.player().m_150109_(), Component.m_237113_("Device"));
        // The 400 by 300 layout fixes getGuiLeft and getGuiTop, which the slot probes below add to
        // each slot's own offsets.
        screen.m_6575_(Minecraft.m_91087_(), 400, 300);
        for (Slot slot : menu.f_38839_) {
            // Each probe draws a frame with the pointer 8 pixels in from the slot's x and y
            // offsets, inside the slot, so the screen records which slot lies under it.
            screen.m_88315_(new GuiGraphics(), screen.getGuiLeft() + slot.f_40220_ + 8, screen.getGuiTop() + slot.f_40221_ + 8, 0);
            // assertSame demands the menu's very Slot object, so a screen that lays a slot out at
            // a different place than the slot's own offsets fails here.
            assertSame(slot, screen.getSlotUnderMouse());
        }
        // Returned only after every slot passed, so tests that use it know the layout matches the
        // menu.
        return screen;
    }

    private static List<Button> buttons(AbstractContainerScreen<?> screen) {
        // Keeps only the Button widgets, in the order the screen lists them, so tests can index
        // them against the menu's own lists.
        return screen.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
    }

    @Test void theThaumatoriumScreenChoosesARecipeOnTheServer() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            ServerLevel level = server.server().m_129783_();
            // The Tester player is granted BASICTHAUMATURGY before the device is used.
            server.run("thaumcraft research Tester BASICTHAUMATURGY");
            BlockPos lower = new BlockPos(10, 65, 10);
            // The structure is built top to bottom around the lower position: a vanilla block two
            // below, a crucible directly below, and then the two thaumatorium halves.
            level.m_7731_(lower.m_6625_(2), Blocks.f_50084_.m_49966_(), 3);
            level.m_7731_(lower.m_7495_(), TCArcane.CRUCIBLE.get().m_49966_(), 3);
            // Both halves share this east-facing state. The upper one differs only by UPPER, so
            // they never disagree on FACING.
            var state = TCArcane.THAUMATORIUM.get().m_49966_().m_61124_(ThaumatoriumBlock.FACING, Direction.EAST);
            level.m_7731_(lower, state, 3);
            level.m_7731_(lower.m_7494_(), state.m_61124_(ThaumatoriumBlock.UPPER, true), 3);
            use(server.player(), lower);
            // The item goes straight into menu slot 0 on the server, so no client click or sync is
            // involved.
            server.player().f_36096_.m_38853_(0).m_5852_(new ItemStack(Items.f_42416_));
            var screen = screen(server, TCArcane.THAUMATORIUM_MENU.get(), ThaumatoriumMenu.class);
            var menu = (ThaumatoriumMenu) server.player().f_36096_;
            List<Button> buttons = buttons(screen);
            // The screen must show exactly one button per entry of menu.choices(), no more and no
            // fewer.
            assertEquals(menu.choices().size(), buttons.size());
            buttons.get(0).m_5691_();
            // Pressing the first button must leave the first choice's m_6423_ value as the only
            // entry of the server process's selection.
            assertEquals(List.of(menu.choices().get(0).m_6423_()), menu.process().selected());
            // After m_86600_ the buttons are fetched again, and the first label must begin with
            // the escaped character in the string, so the label reflects the selection made above.
            screen.m_86600_();
            assertTrue(buttons(screen).get(0).m_6035_().getString().startsWith("\u2714"));
        }
    }

    @Test void theDeconstructionTableScreenClaimsThePendingAspect() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            BlockPos pos = new BlockPos(0, 64, 0);
            server.server().m_129783_().m_7731_(pos, TCArcane.DECONSTRUCTION_TABLE.get().m_49966_(), 3);
            use(server.player(), pos);
            // Sixteen items go into slot 0 on the server as the table's input.
            server.player().f_36096_.m_38853_(0).m_5852_(new ItemStack(Items.f_42584_, 16));
            var table = (DeconstructionTableBlockEntity) server.server().m_129783_().m_7702_(pos);
            // Ticks one at a time until the table reports a pending aspect, giving up after 640
            // ticks, that is 40 for each of the 16 items. The loop stops as soon as an aspect is
            // pending, so the test reads the first one.
            for (int tick = 0; tick < 16 * 40 && table.pending() == null; tick++) server.tick(1);
            var aspect = table.pending();
            var knowledge = KnowledgeSavedData.get(server.server());
            // The pool amount is taken before the press. orElseThrow fails if the player has no
            // knowledge record.
            int before = knowledge.snapshot(server.player().m_20148_()).orElseThrow().poolAmount(aspect);
            List<Button> buttons = buttons(screen(server, TCArcane.DECONSTRUCTION_TABLE_MENU.get(), DeconstructionTableMenu.class));
            // While an aspect is pending, the screen shows exactly one button.
            assertEquals(1, buttons.size());
            buttons.get(0).m_5691_();
            // The press must add exactly one to that aspect's pool and clear the table's pending
            // aspect.
            assertEquals(before + 1, knowledge.snapshot(server.player().m_20148_()).orElseThrow().poolAmount(aspect));
            assertNull(table.pending());
        }
    }

    @Test void theFocalManipulatorScreenStartsTheChosenUpgrade() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            ServerLevel level = server.server().m_129783_();
            // An aura node at height 65 at the origin is set up with 50 of every primal aspect,
            // NORMAL type and the id "n1".
            level.m_7731_(new BlockPos(0, 65, 0), TCArcane.AURA_NODE.get().m_49966_(), 3);
            AspectAmounts primals = new AspectAmounts();
            for (var primal : TCAspects.catalog().primals()) primals.add(primal, 50);
            ((AuraNodeBlockEntity) level.m_7702_(new BlockPos(0, 65, 0))).configure(primals, AuraNodeType.NORMAL, null, "n1", false);
            // The vis relay stands between the node and the manipulator on the x axis, three and
            // four blocks out.
            level.m_7731_(new BlockPos(3, 65, 0), TCArcane.VIS_RELAY.get().m_49966_(), 3);
            BlockPos pos = new BlockPos(4, 65, 0);
            level.m_7731_(pos, TCArcane.FOCAL_BLOCK.get().m_49966_(), 3);
            server.tick(41);
            use(server.player(), pos);
            ItemStack focus = new ItemStack(TCItems.SHOCK_FOCUS.get());
            server.player().f_36096_.m_38853_(0).m_5852_(focus);
            server.player().m_6756_(100);
            List<Button> buttons = buttons(screen(server, TCArcane.FOCAL_MENU.get(), FocalManipulatorMenu.class));
            // The button labels must equal, in order, the translated names of the upgrades
            // SHOCK_FOCUS reports for this stack at 1. So the screen lists exactly those upgrades,
            // and nothing else becomes a button.
            assertEquals(TCItems.SHOCK_FOCUS.get().availableUpgrades(focus, 1).stream().map(upgrade -> Component.m_237115_(upgrade.nameKey()).getString()).toList(),
                    buttons.stream().map(button -> button.m_6035_().getString()).toList());
            // The POTENCY button is found by its translated label. orElseThrow fails if the screen
            // did not offer that upgrade.
            buttons.stream().filter(button -> button.m_6035_().getString().equals(Component.m_237115_(FocusUpgrade.POTENCY.nameKey()).getString())).findFirst().orElseThrow().m_5691_();
            var manipulator = (FocalManipulatorBlockEntity) level.m_7702_(pos);
            // The press must start POTENCY on the block entity. Its upgrade id becomes POTENCY's
            // id and size() reads 400.
            assertEquals(FocusUpgrade.POTENCY.id, manipulator.upgrade());
            assertEquals(400, manipulator.size());
        }
    }

    @Test void theHoverHarnessScreenTakesAFuelJarIntoTheHarness() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            ServerPlayer player = server.player();
            ItemStack harness = new ItemStack(TCItems.HOVER_HARNESS.get());
            player.m_21008_(InteractionHand.MAIN_HAND, harness);
            // The harness is used with no block target. screen() below fails unless this opened a
            // HoverHarnessMenu on the server.
            player.f_8941_.m_6261_(player, player.m_284548_(), harness, InteractionHand.MAIN_HAND);
            var screen = screen(server, TCArcane.HOVER_HARNESS_MENU.get(), HoverHarnessMenu.class);
            // The harness screen has no buttons; its only input is the slot click below.
            assertTrue(buttons(screen).isEmpty());
            // The client's copy of the menu takes the click as the game predicts it; here the server's menu stands for it.
            Minecraft.m_91087_().f_91074_.f_36096_ = player.f_36096_;
            ItemStack jar = new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
            // The jar holds 5 of the ENERGY aspect, which is the amount the harness must report
            // afterwards.
            TCItems.FILLED_ESSENTIA_JAR.get().setStoredAspects(jar, new AspectAmounts().add(TCAspects.get(LegacyAspect.ENERGY), 5));
            // The jar reaches the server menu through m_142503_ before the click.
            player.f_36096_.m_142503_(jar);
            Slot fuel = player.f_36096_.m_38853_(0);
            // The click lands 8 pixels inside fuel slot 0 and goes through the screen's mouse
            // handling. It must leave HoverFuel.fuel of the main-hand harness at the jar's 5.
            screen.m_6375_(screen.getGuiLeft() + fuel.f_40220_ + 8, screen.getGuiTop() + fuel.f_40221_ + 8, 0);
            assertEquals(5, HoverFuel.fuel(player.m_21205_()));
        }
    }
}
