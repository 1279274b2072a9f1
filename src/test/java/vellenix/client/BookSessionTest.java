/*
 * Drives the research book through a real server and a joined test client. Using the book item
 * sends a BookOpenPacket, which ClientBookSession turns into a ResearchReaderScreen. Clicking the
 * reader's buttons sends requests whose BookResultPacket answers are read back from the player's
 * connection. Both tests delete the book location config first, and each restores the client state
 * it changes, the language or the tutorial setting, in a finally block.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import vellenix.config.TCConfig;
import vellenix.content.TCItems;
import vellenix.network.BookOpenPacket;
import vellenix.network.BookResultPacket;
import vellenix.research.KnowledgeSavedData;

class BookSessionTest {
    @TempDir Path world;

    /**
     * Searches from the newest message back, so the most recent packet of the type is returned. If
     * there is none, the test fails.
     */
    private static <T> T last(Connection connection, Class<T> type) {
        List<Object> received = connection.received();
        for (int i = received.size() - 1; i >= 0; i--) if (type.isInstance(received.get(i))) return type.cast(received.get(i));
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test void theReaderLaysOutAndDrawsItsPagesInTheBookScopeSoChineseTypographyAppliesThere() throws Exception {
        // Removed so that no book location saved by an earlier run applies here.
        Files.deleteIfExists(Path.of("run/config/thaumcraft/book-locations.json"));
        Minecraft mc = Minecraft.m_91087_();
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            Connection connection = server.player().f_8906_.f_9742_;
            // Giving the player the book and using it makes the server send the open packet that
            // the client session opens below.
            server.player().m_150109_().m_6836_(server.player().m_150109_().f_35977_, new ItemStack(TCItems.THAUMONOMICON.get()));
            TCItems.THAUMONOMICON.get().m_7203_(server.server().m_129783_(), server.player(), InteractionHand.MAIN_HAND);
            ClientBookSession.open(last(connection, BookOpenPacket.class), connection);
            ResearchReaderScreen reader = assertInstanceOf(ResearchReaderScreen.class, mc.f_91080_);
            // The font the pages are laid out and drawn with notes whether the book's typography is on at each use.
            List<String> seen = new ArrayList<>();
            // Each use is tagged with BookTypography.active() at that moment, which reveals
            // whether layout and drawing ran inside the book scope.
            Font font = new Font() {
                @Override public StringSplitter m_92865_() { seen.add("layout " + BookTypography.active()); return super.m_92865_(); }
                @Override public int m_92852_(FormattedText text) { seen.add("draw " + BookTypography.active()); return super.m_92852_(text); }
            };
            for (String language : List.of("zh_cn", "en_us")) {
                mc.m_91102_().m_264110_(language);
                seen.clear();
                // The copy shares the open reader's tree and navigation but draws no page content.
                // Its init override installs the recording font before the superclass code runs,
                // so the work done there already uses it.
                ResearchReaderScreen copy = new ResearchReaderScreen(reader.tree(), reader.navigation(), (screen, graphics, page, side, x, y, mouseX, mouseY) -> {}) {
                    @Override protected void m_7856_() {
                        f_96547_ = font;
                        super.m_7856_();
                    }
                };
                // Sizing the copy and then rendering it makes the layout and the drawing both go
                // through the recording font.
                copy.m_6575_(mc, 400, 300);
                copy.m_88315_(new GuiGraphics(), 0, 0, 0);
                boolean chinese = language.equals("zh_cn");
                // Set.copyOf drops repeats, so every use of each kind must carry the same flag.
                // Chinese must have typography on throughout, and English must have it off.
                assertEquals(Set.of("layout " + chinese, "draw " + chinese), Set.copyOf(seen), language);
            }
        } finally {
            mc.m_91102_().m_264110_("en_us");
        }
    }

    @Test void theFirstBookOpensOnTheTutorialChoiceWhoseButtonsBuyOrHideTheTutorials() throws Exception {
        Files.deleteIfExists(Path.of("run/config/thaumcraft/book-locations.json"));
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            Minecraft mc = Minecraft.m_91087_();
            Connection connection = server.player().f_8906_.f_9742_;
            server.player().m_150109_().m_6836_(server.player().m_150109_().f_35977_, new ItemStack(TCItems.THAUMONOMICON.get()));
            TCItems.THAUMONOMICON.get().m_7203_(server.server().m_129783_(), server.player(), InteractionHand.MAIN_HAND);
            // The token from the open packet ties the later result packet back to this session.
            UUID token = last(connection, BookOpenPacket.class).token();
            ClientBookSession.open(last(connection, BookOpenPacket.class), connection);
            ResearchReaderScreen reader = assertInstanceOf(ResearchReaderScreen.class, mc.f_91080_);
            assertEquals(Optional.of("TUT_FIRST_MEET"), reader.navigation().reading());
            reader.m_88315_(new GuiGraphics(), 0, 0, 0);

            // The click at this point buys the first tutorial. The server records the research
            // marker and answers PURCHASED for index 0 with an empty message, and the reader moves
            // on to TUT_WELCOME.
            reader.m_6375_(240, 75, 0);
            assertTrue(KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow().researchMarkers().contains("TUT_FIRST_MEET"));
            BookResultPacket result = last(connection, BookResultPacket.class);
            assertEquals(new BookResultPacket(token, 0, BookResultPacket.Status.PURCHASED, ""), result);
            assertEquals(Optional.of("TUT_WELCOME"), reader.navigation().reading());
            // Once the client session receives the result, it can be taken back by the same token.
            ClientBookSession.receive(result, connection);
            assertEquals(Optional.of(result), ClientBookSession.takeResult(token));

            reader.returnPrevious();
            assertEquals(Optional.of("TUT_FIRST_MEET"), reader.navigation().reading());
            // Redrawn before the second click, as before the first.
            reader.m_88315_(new GuiGraphics(), 0, 0, 0);
            // The click at this lower point hides the tutorials: the client setting is turned off
            // and the browser screen replaces the reader.
            reader.m_6375_(240, 110, 0);
            assertFalse(TCConfig.CLIENT.showTutorials.get());
            assertInstanceOf(ResearchBrowserScreen.class, mc.f_91080_);
        } finally {
            // Restores the setting the second click turns off, so later tests see tutorials again.
            TCConfig.CLIENT.showTutorials.set(true);
        }
    }
}
