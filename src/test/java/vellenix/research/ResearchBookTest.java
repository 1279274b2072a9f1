/*
 * Runs the research book and its server logic end to end on a TestServer. Opening the
 * Thaumonomicon yields a session token, and each BookActionPacket request carrying that token and
 * a sequence is answered with a BookResultPacket status and detail. Purchases, created notes,
 * scans and node readings all end up in the player's knowledge, read back through
 * KnowledgeSavedData snapshots. Aspects are granted with the thaumcraft aspect command to the
 * player Tester before anything spends them.
 */
package vellenix.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.authlib.GameProfile;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.content.AuraNodeBlockEntity;
import vellenix.content.AuraNodeType;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.network.BookActionPacket;
import vellenix.network.BookOpenPacket;
import vellenix.network.BookResultPacket;
import vellenix.network.ResearchCompletionPacket;
import vellenix.network.TCNetwork;

class ResearchBookTest {
    @TempDir Path world;

    /**
     * Walks the received packets from newest to oldest, so the most recent packet of the type
     * wins. Throws AssertionError naming the type when none arrived.
     */
    private static <T> T last(TestServer server, Class<T> type) {
        List<Object> received = server.player().f_8906_.f_9742_.received();
        for (int i = received.size() - 1; i >= 0; i--) if (type.isInstance(received.get(i))) return type.cast(received.get(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Returns the status only if the newest BookResultPacket echoes this sequence, and null
     * otherwise, so an older reply cannot pass for this request's answer.
     */
    private static BookResultPacket.Status request(TestServer server, UUID token, long sequence, String key) {
        TCNetwork.CHANNEL.receiveFromClient(server.player(), new BookActionPacket(token, sequence, BookActionPacket.Action.REQUEST, key));
        BookResultPacket result = last(server, BookResultPacket.class);
        return result.sequence() == sequence ? result.status() : null;
    }

    /**
     * Puts the book in the slot f_35977_ names and uses it in the main hand through m_7203_. The
     * returned token comes from the BookOpenPacket that use sends, and every later request must
     * carry it.
     */
    private static UUID openBook(TestServer server) {
        server.player().m_150109_().m_6836_(server.player().m_150109_().f_35977_, new ItemStack(TCItems.THAUMONOMICON.get()));
        TCItems.THAUMONOMICON.get().m_7203_(server.server().m_129783_(), server.player(), InteractionHand.MAIN_HAND);
        return last(server, BookOpenPacket.class).token();
    }

    @Test void aBookSessionChecksRequestsAndPurchasesResearch() {
        try (TestServer server = new TestServer(world)) {
            UUID token = openBook(server);
            // A new player holds no aspects, so the first request is DENIED with detail aspects.
            assertEquals(BookResultPacket.Status.DENIED, request(server, token, 0, "THAUMOMETER"));
            assertEquals("aspects", last(server, BookResultPacket.class).detail());
            // Gives Tester 10 of every aspect, after which THAUMOMETER can be bought on a new
            // sequence.
            server.run("thaumcraft aspect Tester all 10");
            assertEquals(BookResultPacket.Status.PURCHASED, request(server, token, 1, "THAUMOMETER"));
            assertTrue(KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow().researchMarkers().contains("THAUMOMETER"));
            // Sequence 1 was already used, so the reply's detail is sequence rather than a
            // purchase.
            assertEquals("sequence", requestDetail(server, token, 1, "NODES"));
            // A random token matches no open session, so the detail is token even though sequence
            // 2 is new.
            assertEquals("token", requestDetail(server, UUID.randomUUID(), 2, "NODES"));
            // The packet constructor itself rejects the key ../x with IllegalArgumentException,
            // before anything is sent.
            assertThrows(IllegalArgumentException.class, () -> new BookActionPacket(token, 3, BookActionPacket.Action.REQUEST, "../x"));
        }
    }

    @Test void aGuidanceStepRememberedUnderANamespacedKeyMovesToTheResearchKey() {
        try (TestServer server = new TestServer(world)) {
            ResearchCatalog catalog = ResearchCatalogs.catalog();
            PlayerKnowledge knowledge = new PlayerKnowledge(TCAspects.catalog());
            // Takes a real step id from the first path's condition in the VOIDCHEST guidance
            // options, built from the server's requirement rows.
            String step = ResearchGuidance.options(catalog.find("VOIDCHEST").orElseThrow(), knowledge, catalog,
                    ResearchRequirementData.server()::rows).paths().get(0).condition().id();
            // The step is stored under thaumcraft:VOIDCHEST. migrate must return true and leave
            // only the plain VOIDCHEST entry.
            knowledge.rememberGuidance("thaumcraft:VOIDCHEST", step);
            assertTrue(ResearchGuidance.migrate(knowledge, catalog, ResearchRequirementData::server));
            assertEquals(Map.of("VOIDCHEST", step), knowledge.guidance());
        }
    }

    /**
     * Unlike request, this does not compare sequences and returns the newest result's detail,
     * which the rejection checks read.
     */
    private static String requestDetail(TestServer server, UUID token, long sequence, String key) {
        TCNetwork.CHANNEL.receiveFromClient(server.player(), new BookActionPacket(token, sequence, BookActionPacket.Action.REQUEST, key));
        return last(server, BookResultPacket.class).detail();
    }

    @Test void aNoteIsLaidOutWithAWitnessAndFillingItCompletesTheResearch() {
        try (TestServer server = new TestServer(world)) {
            UUID token = openBook(server);
            server.run("thaumcraft aspect Tester all 20");
            // Slot 3 gets 2 of Items.f_42516_ and slot 4 scribing tools; with these in place,
            // requesting NODES yields NOTE_CREATED rather than a purchase.
            server.player().m_150109_().m_6836_(3, new ItemStack(Items.f_42516_, 2));
            server.player().m_150109_().m_6836_(4, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
            assertEquals(BookResultPacket.Status.NOTE_CREATED, request(server, token, 0, "NODES"));
            // The notes are searched for across the whole main inventory, not in a fixed slot.
            ItemStack notes = server.player().m_150109_().f_35974_.stream().filter(stack -> stack.m_150930_(TCItems.RESEARCH_NOTES.get())).findFirst().orElseThrow();
            ResearchNote note = ResearchNoteNbt.read(notes.m_41783_(), TCAspects.catalog()).note().orElseThrow();
            // A Random seeded with 1 makes the subtree search repeatable; any connecting subtree
            // passes.
            assertTrue(ResearchNoteHoles.connectingSubtree(note.cells(), new java.util.Random(1)::nextInt).isPresent());
            // The witness maps each cell to the aspect that links the note. Cells already fixed in
            // the note are skipped below.
            Map<ResearchHex, String> witness = new ResearchNoteRoutes(TCAspects.catalog()).witness(note.cells()).orElseThrow();
            var actions = new ResearchTableActions(TCAspects.catalog(), ResearchCatalogs.catalog(), ResearchCatalogs::enabled);
            var state = new ResearchTableActions.State(Optional.of(note), 1, 50, Set.of());
            var knowledge = KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow();
            boolean completed = false;
            for (var placed : witness.entrySet()) {
                // A note that links up before the last witness cell takes no more writing.
                if (completed) break;
                if (note.cells().get(placed.getKey()).fixed()) continue;
                // Each placement returns a new table state and knowledge snapshot, and the next
                // placement must be given those. The supplier always yields 0.5F.
                var change = actions.place(state, knowledge, placed.getKey(), placed.getValue(), () -> 0.5F).change().orElseThrow();
                state = change.table();
                knowledge = change.knowledge();
                // |= keeps the flag once any placement reports completedNow.
                completed |= change.completedNow();
            }
            assertTrue(completed);
            assertTrue(knowledge.researchMarkers().contains("NODES"));
        }
    }

    @Test void scanningGivesAspectsAndTheClueOnce() {
        try (TestServer server = new TestServer(world)) {
            // Two sessions scan the same stack. The first starts SCANNING and finishes on one
            // tick; the second starts KNOWN because the first scan was recorded.
            var session = new ServerScanSession(server.player(), () -> ScanTargetResolver.inventory(new ItemStack(Items.f_42413_)), 0);
            assertEquals(ScanProgress.State.SCANNING, session.begin());
            var update = session.tick();
            assertEquals(ScanProgress.State.COMPLETED, update.state());
            assertEquals(Optional.of("RESONANCE"), update.clue());
            var knowledge = KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow();
            // The completed scan adds potentia to the aspects the player knows.
            assertTrue(knowledge.knows(TCAspects.catalog().require("potentia")));
            assertEquals(ScanProgress.State.KNOWN, new ServerScanSession(server.player(), () -> ScanTargetResolver.inventory(new ItemStack(Items.f_42413_)), 0).begin());
        }
    }

    /** A node has no collision: the thaumometer's look finds it by its outline. */
    @Test void theThaumometerHeldOnAHungryNodeRecordsItsAspects() {
        try (TestServer server = new TestServer(world)) {
            var level = server.server().m_129783_();
            var player = server.player();
            BlockPos node = new BlockPos(0, 65, 3);
            // Places the aura node block, then configures its block entity as a HUNGRY node with
            // id n1 holding 20 aer.
            level.m_7731_(node, TCArcane.AURA_NODE.get().m_49966_(), 3);
            var aer = TCAspects.catalog().require("aer");
            var fames = TCAspects.catalog().require("fames");
            ((AuraNodeBlockEntity) level.m_7702_(node)).configure(new AspectAmounts().add(aer, 20), AuraNodeType.HUNGRY, null, "n1", false);
            // Fames builds on victus and vacuos, which a new player does not know yet.
            server.run("thaumcraft aspect Tester victus 1");
            server.run("thaumcraft aspect Tester vacuos 1");
            // The aer pool is read before scanning so the gain can be measured.
            int aerBefore = KnowledgeSavedData.get(server.server()).snapshot(player.m_20148_()).orElseThrow().poolAmount(aer);
            // The player stands at (0.5, 64, 0.5) and the node sits at (0, 65, 3), so the look
            // must reach the node itself.
            player.m_6034_(0.5, 64, 0.5);
            ItemStack thaumometer = new ItemStack(TCItems.THAUMOMETER.get());
            player.m_21008_(InteractionHand.MAIN_HAND, thaumometer);
            // Using the thaumometer starts the scan, and 25 server ticks let it finish.
            player.f_8941_.m_6261_(player, level, thaumometer, InteractionHand.MAIN_HAND);
            server.tick(25);
            var knowledge = KnowledgeSavedData.get(server.server()).snapshot(player.m_20148_()).orElseThrow();
            // The phenomenon key is NODE followed by the id n1 given to configure.
            assertTrue(knowledge.scanned(PlayerKnowledge.ScanKind.PHENOMENON, "NODEn1"));
            // A tenth of 20 aer, at least 4, and 4 fames for a hungry node.
            assertEquals(aerBefore + 4, knowledge.poolAmount(aer));
            assertEquals(4, knowledge.poolAmount(fames));
        }
    }

    @Test void theBrowserShowsUnlockedCategoriesAndTheLocationIsKept() throws java.io.IOException {
        try (TestServer server = new TestServer(world)) {
            var knowledge = KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow();
            var browser = new ResearchBrowser(ResearchCatalogs.catalog(), ResearchCatalogs::enabled);
            assertEquals(List.of("TUTORIAL", "BASICS", "THAUMATURGY", "ALCHEMY", "ARTIFICE"), browser.categories(knowledge).stream().map(ResearchCatalog.Category::key).toList());
            // The store writes a JSON file in the temporary folder. Loading the same key returns
            // an equal Location, fractional and negative coordinates included.
            var store = new BookLocationStore(world.resolve("book-locations.json"));
            store.save("world", new ResearchBookNavigation.Location("THAUMATURGY", 12.5, -4, 1.25));
            assertEquals(Optional.of(new ResearchBookNavigation.Location("THAUMATURGY", 12.5, -4, 1.25)), store.load("world"));
        }
    }

    /** The client names a completed research in its message, and the book opens the chaos matrix on its page. */
    @Test void aCompletionNamesTheResearchAndTheBookShowsTheChaosMatrixPage() {
        // Try-with-resources closes the client before the server.
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            // The command grants CHAOSMATRIX to Tester on the server before the book is built.
            server.run("thaumcraft research Tester CHAOSMATRIX");
            List<String> chat = new ArrayList<>();
            Minecraft mc = Minecraft.m_91087_();
            // Replaces the client's player with a LocalPlayer subclass that records each message
            // passed to m_213846_. It reuses the previous player's f_108617_.
            mc.f_91074_ = new LocalPlayer(mc.f_91073_, new GameProfile(server.player().m_20148_(), "Tester"), mc.f_91074_.f_108617_) {
                @Override public void m_213846_(Component message) { chat.add(message.getString()); }
            };
            // The packet names BATHSALTS, and the chat line shows the display name Bath Salts.
            ResearchCompletionPacket.show(new ResearchCompletionPacket("BATHSALTS", 0, 0));
            assertEquals(List.of("Research complete: Bath Salts"), chat);
            var book = new ResearchBookNavigation(new ResearchBrowser(ResearchCatalogs.catalog(), ResearchCatalogs::enabled), ResearchPages.bundled());
            // The book must be refreshed with the server's snapshot, an empty map and 0 before
            // open can find CHAOSMATRIX.
            book.refresh(KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow(), Map.of(), 0);
            assertTrue(book.open("CHAOSMATRIX", false));
            // Exactly one page is visible, and its text key is built from the research key and
            // page number 1.
            assertEquals(List.of(Optional.of("tc.research_page.CHAOSMATRIX.1")), book.visiblePages().stream().map(ResearchPage::text).toList());
        }
    }
}
