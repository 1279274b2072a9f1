/*
 * Drives the research table screen on a client joined to a test server and checks what the
 * server's table and the player's saved knowledge hold afterwards. table places and opens a
 * two-block table with full scribing tools, screen builds the client's menu and screen from the
 * opening buffer, and sync copies the table's two slots into that menu, so the order is table,
 * then screen, then sync. Clicks and button presses on the screen send actions to the server.
 * pool, count and note read the results back from the server's side. The last test sends action
 * packets directly, bypassing the screen.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestClient;
import host.TestServer;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import vellenix.aspect.TCAspects;
import vellenix.content.ResearchNotesItem;
import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ResearchTableBlockEntity.Action;
import vellenix.content.ResearchTableMenu;
import vellenix.content.ScribingToolsItem;
import vellenix.content.TCItems;
import vellenix.content.TCTables;
import vellenix.network.ResearchTableActionPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNotes;

class ResearchTableScreenTest {
    /**
     * JUnit gives each test method a fresh directory, so every TestServer starts on a new world
     * and config.
     */
    @TempDir Path world;

    /**
     * Stands the player half a block into x and two and a half blocks into z from the block, puts
     * the item in the main hand, and hands a use on the top face of the block's centre to the
     * server's item-on-block handling.
     */
    private static void use(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        player.f_8941_.m_7179_(player, player.m_284548_(), held, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** A table made of two, with scribing tools, opened by the player. */
    private static ResearchTableBlockEntity table(TestServer server) {
        var level = server.server().m_129783_();
        level.m_7731_(new BlockPos(0, 64, 0), TCTables.TABLE.get().m_49966_(), 3);
        level.m_7731_(new BlockPos(1, 64, 0), TCTables.TABLE.get().m_49966_(), 3);
        // The first use carries scribing tools and the second an empty hand; after both, the
        // player's open menu must be a ResearchTableMenu, or the cast below throws.
        use(server.player(), new BlockPos(0, 64, 0), new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        use(server.player(), new BlockPos(1, 64, 0), ItemStack.f_41583_);
        var table = ((ResearchTableMenu) server.player().f_36096_).table();
        // Fresh scribing tools in slot 0 give each test full ink, which later assertions count
        // down from ScribingToolsItem.CAPACITY.
        table.items.setStackInSlot(0, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        return table;
    }

    /** The client's menu built by the registered menu type's factory from the opening buffer, and the screen its registered factory makes for it. */
    private static ResearchTableScreen screen(TestServer server, ResearchTableBlockEntity table) {
        Minecraft mc = Minecraft.m_91087_();
        // The opening buffer carries only the table's position packed into a long. The client menu
        // reuses the server menu's f_38840_, so the actions it sends are matched to the open
        // table.
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer()).writeLong(table.m_58899_().m_121878_());
        var menu = new ResearchTableMenu(server.player().f_36096_.f_38840_, mc.f_91074_.m_150109_(), buffer);
        // The screen comes from the registered factory and is read back as the client's current
        // screen, so the cast fails if the factory makes another screen type.
        mc.m_91152_(MenuScreens.create(TCTables.RESEARCH_MENU.get(), menu, mc.f_91074_.m_150109_(), Component.m_237113_("Research Table")));
        return (ResearchTableScreen) mc.f_91080_;
    }

    /** The server's table slots reach the client's menu, as the game's slot sync does. */
    private static void sync(ResearchTableScreen screen, ResearchTableBlockEntity table) {
        // Slot 0 (tools) and slot 1 (note) are copied with state id 0. Copies keep the client menu
        // from sharing stack objects with the server's table.
        for (int slot = 0; slot < 2; slot++) screen.m_6262_().m_182406_(slot, 0, table.items.getStackInSlot(slot).m_41777_());
    }

    private static int pool(TestServer server, String aspect) {
        // orElseThrow fails the test when the player has no saved knowledge, for example before
        // any aspect command.
        return KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow().poolAmount(TCAspects.catalog().require(aspect));
    }

    private static Map<String, Integer> pools(TestServer server, String... aspects) {
        // Collectors.toMap throws on a repeated key, so callers must pass distinct aspect tags;
        // the anchor list below is made distinct for this reason.
        return Arrays.stream(aspects).collect(Collectors.toMap(a -> a, a -> pool(server, a)));
    }

    private static int count(TestServer server, Item item) {
        // Sums stack sizes over the whole f_35974_ list, so an item split across several stacks
        // still counts once in total.
        return server.player().m_150109_().f_35974_.stream().filter(stack -> stack.m_150930_(item)).mapToInt(ItemStack::m_41613_).sum();
    }

    private static ResearchNote note(ResearchTableBlockEntity table) {
        // Reads the server's slot 1, not the screen's copy; it throws if that stack holds no note
        // that can be read.
        return ResearchNoteNbt.read(table.items.getStackInSlot(1).m_41783_(), TCAspects.catalog()).note().orElseThrow();
    }

    private static void clickAspect(ResearchTableScreen screen, String tag, int button) {
        // The click lands 4 pixels inside the cell's top-left corner. assertTrue checks that the
        // screen consumed the click.
        int[] cell = screen.aspectCell(screen.aspects().indexOf(TCAspects.catalog().require(tag)));
        assertTrue(screen.m_6375_(cell[0] + 4, cell[1] + 4, button));
    }

    private static void press(ResearchTableScreen screen, String label) {
        // Matches the exact label text, takes the first such button, and throws if no button shows
        // that label.
        screen.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(button -> button.m_6035_().getString().equals(label)).findFirst().orElseThrow().m_5691_();
    }

    @Test void theScreenWritesErasesCombinesSynthesizesAndDuplicatesOnTheServersTable() throws Exception {
        try (TestServer server = new TestServer(world)) {
            // The client joins knowing all aspects, 20 of each.
            server.run("thaumcraft aspect Tester all 20");
            TestClient client = TestClient.join(server);
            var table = table(server);
            // A roll that always gives 0 makes the blank NODES note's layout the same on every
            // run.
            ResearchNote blank = new ResearchNotes(TCAspects.catalog()).create(ResearchCatalogs.catalog().require("NODES"), false, bound -> 0).orElseThrow();
            table.items.setStackInSlot(1, ResearchNotesItem.create(blank));
            ResearchTableScreen screen = screen(server, table);
            sync(screen, table);
            assertEquals(blank, screen.note().orElseThrow());

            // Only a cell that is neither occupied nor fixed accepts a written aspect.
            ResearchHex free = blank.cells().entrySet().stream().filter(cell -> !cell.getValue().occupied() && !cell.getValue().fixed()).findFirst().orElseThrow().getKey();
            double[] center = screen.hexCenter(blank, free);
            // The pools are read before any action, so every later check is an offset from these
            // values.
            int aer = pool(server, "aer"), ordo = pool(server, "ordo"), motus = pool(server, "motus");
            clickAspect(screen, "aer", 0);
            // Selecting aer with the left button and then left-clicking the hex writes aer,
            // costing one aer from the pool and one ink.
            assertTrue(screen.m_6375_(center[0], center[1], 0));
            assertEquals("aer", note(table).cells().get(free).aspect());
            assertEquals(aer - 1, pool(server, "aer"));
            assertEquals(ScribingToolsItem.CAPACITY - 1, ScribingToolsItem.ink(table.items.getStackInSlot(0)));
            // Erasing with the right button costs no ink and refunds nothing: aer stays at aer -
            // 1, which is why the combine below ends at aer - 2.
            assertTrue(screen.m_6375_(center[0], center[1], 1));
            assertNull(note(table).cells().get(free).aspect());
            assertEquals(ScribingToolsItem.CAPACITY - 1, ScribingToolsItem.ink(table.items.getStackInSlot(0)));

            // aer and ordo make motus, both by combining and by synthesizing motus.
            clickAspect(screen, "ordo", 1);
            press(screen, "Combine");
            assertEquals(Map.of("aer", aer - 2, "ordo", ordo - 1, "motus", motus + 1), pools(server, "aer", "ordo", "motus"));
            clickAspect(screen, "motus", 0);
            // Synthesizing motus takes another aer and ordo: aer goes from aer - 2 to aer - 3,
            // ordo from ordo - 1 to ordo - 2, and motus to motus + 2.
            press(screen, "Click to synthesize");
            assertEquals(Map.of("aer", aer - 3, "ordo", ordo - 2, "motus", motus + 2), pools(server, "aer", "ordo", "motus"));

            // A finished note of known research is copied for paper, ink and one of each anchored aspect.
            server.run("thaumcraft research Tester NODES");
            table.items.setStackInSlot(1, ResearchNotesItem.create(new ResearchNote("NODES", blank.cells(), true)));
            server.player().m_150109_().m_36054_(new ItemStack(Items.f_42516_, 2));
            server.player().m_150109_().m_36054_(new ItemStack(Items.f_42532_, 3));
            List<String> anchors = blank.cells().values().stream().filter(ResearchNote.Cell::anchor).map(ResearchNote.Cell::aspect).distinct().toList();
            Map<String, Integer> before = pools(server, anchors.toArray(String[]::new));
            press(screen, "Duplicate");
            // A count of 2 shows the copy stacked onto the original in slot 1. Each of the two
            // given items drops by exactly one: 2 to 1 and 3 to 2.
            assertEquals(2, table.items.getStackInSlot(1).m_41613_());
            assertEquals(1, count(server, Items.f_42516_));
            assertEquals(2, count(server, Items.f_42532_));
            before.replaceAll((aspect, amount) -> amount - 1);
            assertEquals(before, pools(server, anchors.toArray(String[]::new)));
            // The client is opened outside the try-with-resources here, so it is closed by hand
            // before the server closes.
            client.close();
        }
    }

    @Test void aBonusAspectsCellIsFramed() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            server.run("thaumcraft aspect Tester all 20");
            var table = table(server);
            CompoundTag bonus = new CompoundTag(), saved = new CompoundTag();
            bonus.m_128359_("tag", "ordo");
            ListTag bonuses = new ListTag();
            bonuses.add(bonus);
            saved.m_128365_("bonusAspects", bonuses);
            // Loading a saved tag whose bonusAspects list holds one entry tagged ordo gives the
            // table a single bonus aspect.
            table.m_142466_(saved);
            // The host syncs no data slots, so the screen shows the server's menu, whose bonuses the client's copy mirrors.
            var menu = (ResearchTableMenu) server.player().f_36096_;
            var screen = (ResearchTableScreen) MenuScreens.create(TCTables.RESEARCH_MENU.get(), menu, server.player().m_150109_(), Component.m_237113_("Research Table"));
            // The screen must be sized before rendering, or it would have no layout for aspectCell
            // to report.
            screen.m_6575_(Minecraft.m_91087_(), 400, 300);
            List<List<Integer>> outlines = new ArrayList<>();
            // The override records the x and y of each m_280637_ call. Expecting exactly one
            // entry, at ordo's cell, shows that only the bonus aspect is framed.
            screen.m_7286_(new GuiGraphics() {
                @Override public void m_280637_(int x, int y, int width, int height, int color) { outlines.add(List.of(x, y)); }
            }, 0, 0, 0);
            int[] ordo = screen.aspectCell(screen.aspects().indexOf(TCAspects.catalog().require("ordo")));
            assertEquals(List.of(List.of(ordo[0], ordo[1])), outlines);
        }
    }

    @Test void theRandomButtonWritesANoteOnTheFirstPressForANewPlayer() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            var table = table(server);
            ResearchTableScreen screen = screen(server, table);
            // Twenty of this item give one for each of the twenty presses below.
            server.player().m_150109_().m_36054_(new ItemStack(Items.f_42516_, 20));
            // The random pick is the player's own roll, so many first presses, each on an empty slot.
            for (int press = 0; press < 20; press++, server.tick(5)) {
                press(screen, "Random research");
                assertTrue(table.items.getStackInSlot(1).m_41720_() instanceof ResearchNotesItem);
                table.items.setStackInSlot(1, ItemStack.f_41583_);
            }
        }
    }

    @Test void actionsWithoutANoteOrWithAnUnknownAspectOrMenuAreRefused() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            server.run("thaumcraft aspect Tester all 20");
            var table = table(server);
            Map<String, Integer> before = pools(server, "aer", "ordo", "motus");
            // There is no note in slot 1, so the write is refused and the tools keep their full
            // ink. Each assertion right after a send relies on the host handling the packet before
            // sendToServer returns.
            TCNetwork.CHANNEL.sendToServer(new ResearchTableActionPacket(Action.PLACE, 0, 0, "aer", null));
            assertEquals(ScribingToolsItem.CAPACITY, ScribingToolsItem.ink(table.items.getStackInSlot(0)));
            TCNetwork.CHANNEL.sendToServer(new ResearchTableActionPacket(Action.COMBINE, 0, 0, "aer", "nonsense"));
            TCNetwork.CHANNEL.sendToServer(new ResearchTableActionPacket(Action.SYNTHESIZE, 0, 0, "nonsense", null));
            assertEquals(before, pools(server, "aer", "ordo", "motus"));
            // After m_6915_, even a valid combine of aer and ordo leaves every pool unchanged.
            server.player().m_6915_();
            TCNetwork.CHANNEL.sendToServer(new ResearchTableActionPacket(Action.COMBINE, 0, 0, "aer", "ordo"));
            assertEquals(before, pools(server, "aer", "ordo", "motus"));
        }
    }
}
