/*
 * Tests the research table on a TestServer. Two TABLE blocks are joined into a master and an
 * extension by using scribing tools, the extension is opened to reach a ResearchTableMenu, and
 * tools and a NODES note are put into slots 0 and 1. Actions go through
 * ResearchTableBlockEntity.act with the player, spending aspects from the player's knowledge and
 * ink from the tools, until the note completes and NODES is recorded. A second test checks that
 * dry tools, a closed menu and a broken block each stop the table.
 */
package vellenix.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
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
import vellenix.content.TableBlock;

class ResearchTableTest {
    @TempDir Path world;

    /**
     * Places the player through m_6034_ at the block's x+0.5, y and z+2.5, then calls m_7179_ with
     * an UP-facing hit on pos.
     */
    private static void use(ServerPlayer player, BlockPos pos, ItemStack held) {
        player.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        player.f_8941_.m_7179_(player, player.m_284548_(), held, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
    }

    /** Two tables at (0,64,0) and (1,64,0) made one with scribing tools, its menu open with the tools and a NODES note in it. */
    private static ResearchTableBlockEntity table(TestServer server, ItemStack tools) {
        var level = server.server().m_129783_();
        BlockPos master = new BlockPos(0, 64, 0), extension = new BlockPos(1, 64, 0);
        level.m_7731_(master, TCTables.TABLE.get().m_49966_(), 3);
        level.m_7731_(extension, TCTables.TABLE.get().m_49966_(), 3);
        // Using scribing tools on the master joins the two tables, which the next two assertions
        // confirm through the PART property.
        use(server.player(), master, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        assertEquals(TableBlock.Part.MASTER, level.m_8055_(master).m_61143_(TableBlock.PART));
        assertEquals(TableBlock.Part.EXTENSION, level.m_8055_(extension).m_61143_(TableBlock.PART));
        // An empty hand on the extension opens the menu, which then becomes the player's f_36096_.
        use(server.player(), extension, ItemStack.f_41583_);
        var menu = (ResearchTableMenu) server.player().f_36096_;
        menu.m_38853_(0).m_5852_(tools);
        // The NODES note is created with a source that always returns 0.
        ResearchNote note = new ResearchNotes(TCAspects.catalog()).create(ResearchCatalogs.catalog().require("NODES"), false, bound -> 0).orElseThrow();
        menu.m_38853_(1).m_5852_(ResearchNotesItem.create(note));
        return menu.table();
    }

    private static PlayerKnowledge knowledge(TestServer server) {
        return KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow();
    }

    private static ResearchNote note(ResearchTableBlockEntity table) {
        // Slot 1 is reread on every call, so the result reflects the latest act.
        return ResearchNoteNbt.read(table.items.getStackInSlot(1).m_41783_(), TCAspects.catalog()).note().orElseThrow();
    }

    /** The cells a witness chain writes to link the note's anchors, with their aspects. */
    private static List<Map.Entry<ResearchHex, String>> solution(ResearchTableBlockEntity table) {
        Map<ResearchHex, String> witness = new ResearchNoteRoutes(TCAspects.catalog()).witness(note(table).cells()).orElseThrow();
        // note(table) is reread for each cell. Fixed cells are dropped, leaving only those a PLACE
        // can write.
        return witness.entrySet().stream().filter(cell -> !note(table).cells().get(cell.getKey()).fixed()).toList();
    }

    @Test void aResearchTableCombinesAspectsAndItsNoteIsWrittenToTheResearch() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            server.run("thaumcraft aspect Tester all 20");
            var table = table(server, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
            var aer = TCAspects.catalog().require("aer");
            var motus = TCAspects.catalog().require("motus");
            int aerBefore = knowledge(server).poolAmount(aer), motusBefore = knowledge(server).poolAmount(motus);
            // Combining aer with ordo at 0, 0 turns one aer from the pool into one motus.
            assertTrue(table.act(player, Action.COMBINE, 0, 0, "aer", "ordo"));
            assertEquals(motusBefore + 1, knowledge(server).poolAmount(motus));
            assertEquals(aerBefore - 1, knowledge(server).poolAmount(aer));
            var written = solution(table);
            ResearchHex first = written.get(0).getKey();
            assertTrue(table.act(player, Action.PLACE, first.q(), first.r(), written.get(0).getValue(), null));
            assertTrue(table.act(player, Action.ERASE, first.q(), first.r(), null, null));
            // After one PLACE and one ERASE the tools hold 99 ink, and each later write lowers it
            // by one, which the final check of 99 - writes relies on.
            assertEquals(99, ScribingToolsItem.ink(table.items.getStackInSlot(0)));
            // A note that links up before the last witness cell takes no more writing.
            int writes = 0;
            for (var cell : written) {
                if (note(table).complete()) break;
                // The loop starts again at the first solution cell, since the erase cleared it.
                assertTrue(table.act(player, Action.PLACE, cell.getKey().q(), cell.getKey().r(), cell.getValue(), null));
                writes++;
            }
            assertTrue(note(table).complete());
            assertTrue(knowledge(server).researchMarkers().contains("NODES"));
            assertEquals(99 - writes, ScribingToolsItem.ink(table.items.getStackInSlot(0)));
        }
    }

    @Test void theTableWritesOnlyWithInkActsOnlyThroughItsOpenMenuAndDropsItsSlotsWhenBroken() {
        try (TestServer server = new TestServer(world)) {
            ServerPlayer player = server.player();
            server.run("thaumcraft aspect Tester all 20");
            ItemStack dry = new ItemStack(TCItems.SCRIBING_TOOLS.get());
            // The tools get ScribingToolsItem.CAPACITY through m_41721_, and with them the PLACE
            // below is refused.
            dry.m_41721_(ScribingToolsItem.CAPACITY);
            var table = table(server, dry);
            int aer = knowledge(server).poolAmount(TCAspects.catalog().require("aer"));
            var first = solution(table).get(0);
            assertFalse(table.act(player, Action.PLACE, first.getKey().q(), first.getKey().r(), first.getValue(), null));
            // After m_6915_ the table refuses COMBINE from this player, and the aer pool stays as
            // it was.
            player.m_6915_();
            assertFalse(table.act(player, Action.COMBINE, 0, 0, "aer", "ordo"));
            assertEquals(aer, knowledge(server).poolAmount(TCAspects.catalog().require("aer")));
            var level = server.server().m_129783_();
            // Breaking the extension at (1,64,0) returns the master at (0,64,0) to Part.TABLE. The
            // two slot stacks are dropped as item entities inside the box around the table.
            level.m_46961_(new BlockPos(1, 64, 0), false);
            assertEquals(TableBlock.Part.TABLE, level.m_8055_(new BlockPos(0, 64, 0)).m_61143_(TableBlock.PART));
            assertEquals(2, level.m_6443_(ItemEntity.class, new AABB(-8, 56, -8, 8, 72, 8), item -> true).size());
        }
    }
}
