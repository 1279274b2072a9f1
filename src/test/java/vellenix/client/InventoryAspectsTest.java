/*
 * Checks how inventory aspect icons are hidden or shown. A server scan session records coal for
 * the player. Icons are then requested through the InventoryAspectsRequest and
 * InventoryAspectsReply pair and read from InventoryAspectDisplay directly. Scanned items show
 * their aspects and unscanned items show nothing. Aspects outside the player's view come back as
 * blank icons.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import vellenix.network.InventoryAspectsReply;
import vellenix.network.InventoryAspectsRequest;
import vellenix.network.TCNetwork;
import vellenix.research.InventoryAspectDisplay;
import vellenix.research.InventoryAspectDisplay.Icon;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ScanTargetResolver;
import vellenix.research.ServerScanSession;

class InventoryAspectsTest {
    @TempDir Path world;

    private static List<Icon> ask(TestServer server, ItemStack stack) {
        // The request is handed to the channel as if it came from the server player's client, with
        // 7 as its request id.
        TCNetwork.CHANNEL.receiveFromClient(server.player(), new InventoryAspectsRequest(7, stack));
        // The reply is the last object in received(). The reply must echo id 7, so replies can be
        // matched to requests.
        List<Object> received = server.player().f_8906_.f_9742_.received();
        InventoryAspectsReply reply = (InventoryAspectsReply) received.get(received.size() - 1);
        assertEquals(7, reply.request());
        return reply.icons();
    }

    @Test void theOverlayShowsScannedItemsAspectsAndHidesTheNamesOfUnknownOnes() {
        try (TestServer server = new TestServer(world)) {
            ItemStack coal = new ItemStack(Items.f_42413_);
            // A scan session over coal is begun and ticked once, which must be enough to count
            // coal as scanned for the player.
            var session = new ServerScanSession(server.player(), () -> ScanTargetResolver.inventory(coal), 0);
            session.begin();
            session.tick();
            assertEquals(List.of(new Icon("ignis", 2, 0), new Icon("potentia", 2, 0)), ask(server, coal));
            // An unscanned item gets an empty list, not blank icons.
            assertEquals(List.of(), ask(server, new ItemStack(Items.f_42416_)));
            var knowledge = KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow();
            // With a view that knows only ignis, potentia keeps its place in the list but turns
            // into an icon with an empty tag and zero values.
            assertEquals(List.of(new Icon("ignis", 2, 0), new Icon("", 0, 0)),
                    InventoryAspectDisplay.resolve(coal, knowledge.aspectView(aspect -> aspect.tag().equals("ignis"))));
        }
    }
}
