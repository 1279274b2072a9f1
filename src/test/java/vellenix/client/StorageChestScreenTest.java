/*
 * Builds storage chest menus locally and opens them through the client's registered screen
 * factory. A 108-slot chest gets two page buttons. Pressing the second one moves the menu to page
 * 1, swaps which button is usable and records one button click carrying the menu id. A 54-slot
 * chest gets no buttons at all.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import vellenix.content.StorageChestMenu;
import vellenix.content.TCArcane;

class StorageChestScreenTest {
    @TempDir Path world;

    /** The screen the client opens for a storage chest menu of that many slots, laid out on a 400 by 300 window. */
    private static Screen open(TestServer server, int id, int slots) {
        Minecraft mc = TestClient.start();
        var inventory = server.player().m_150109_();
        // The menu wraps a SimpleContainer of the requested size. Its id is what the screen later
        // reports with its page clicks.
        var menu = new StorageChestMenu(id, inventory, new SimpleContainer(slots));
        // storageChestMenu(slots) picks the menu type by slot count, so the factory registered for
        // that type decides whether a pager appears.
        Screen screen = MenuScreens.create(TCArcane.storageChestMenu(slots), menu, inventory, Component.m_237113_("Chest"));
        screen.m_6575_(mc, 400, 300);
        return screen;
    }

    @Test void theVoidChestScreenTurnsToItsSecondPageAndTellsTheServer() {
        try (TestServer server = new TestServer(world)) {
            Screen screen = open(server, 7, 108);
            List<Button> buttons = screen.m_6702_().stream().filter(Button.class::isInstance).map(Button.class::cast).toList();
            assertEquals(2, buttons.size());
            // On page 0, f_93623_ is false on the first button and true on the second.
            assertEquals(List.of(false, true), List.of(buttons.get(0).f_93623_, buttons.get(1).f_93623_));
            // The click list is read before the press, so the assertions below only look at
            // entries the press adds.
            List<int[]> clicks = Minecraft.m_91087_().f_91072_.buttonClicks();
            int before = clicks.size();
            buttons.get(1).m_5691_();
            // The page changes on the client menu at once, without waiting for any reply.
            assertEquals(1, ((StorageChestScreen) screen).m_6262_().page());
            assertEquals(before + 1, clicks.size());
            // The recorded pair holds the id passed to open, 7, followed by 1.
            assertArrayEquals(new int[] {7, 1}, clicks.get(before));
            // After turning the page, the f_93623_ values of the two buttons have swapped.
            assertEquals(List.of(true, false), List.of(buttons.get(0).f_93623_, buttons.get(1).f_93623_));
        }
    }

    @Test void aOnePageChestScreenHasNoPager() {
        try (TestServer server = new TestServer(world)) {
            // With 54 slots the screen has no Button widgets at all.
            assertTrue(open(server, 8, 54).m_6702_().stream().noneMatch(Button.class::isInstance));
        }
    }
}
