/*
 * Tests the focus wheel exchange over TCNetwork on a TestServer. A FocusListRequest sent as the
 * player is answered with a FocusListReply listing the foci carried in the inventory. A
 * FocusChangePacket then fits a chosen focus onto the wand, and REMOVE takes it back off. Replies
 * are read from the player's connection, taking the last packet received.
 */
package vellenix.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import vellenix.content.TCItems;
import vellenix.content.WandFocusItem;
import vellenix.content.WandParts;

class FocusWheelTest {
    @TempDir Path world;

    @Test void theWheelListsCarriedFociAndSwapsTheChosenOneOntoTheWand() {
        try (TestServer server = new TestServer(world)) {
            var inventory = server.player().m_150109_();
            ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
            inventory.m_6836_(0, wand);
            inventory.m_6836_(5, new ItemStack(TCItems.SHOCK_FOCUS.get()));
            inventory.m_6836_(6, new ItemStack(TCItems.SHOCK_FOCUS.get()));
            TCNetwork.CHANNEL.receiveFromClient(server.player(), new FocusListRequest(7, InteractionHand.MAIN_HAND));
            List<Object> received = server.player().f_8906_.f_9742_.received();
            FocusListReply reply = (FocusListReply) received.get(received.size() - 1);
            // The reply carries back the request number 7 given in the FocusListRequest.
            assertEquals(7, reply.request());
            // Two identical shock foci in slots 5 and 6 give a single key, so the list has one
            // entry per kind of focus, not per stack.
            assertEquals(List.of("BL-1-1-1-1-1"), List.copyOf(reply.foci().keySet()));
            assertTrue(reply.foci().get("BL-1-1-1-1-1").m_150930_(TCItems.SHOCK_FOCUS.get()));

            TCNetwork.CHANNEL.receiveFromClient(server.player(), new FocusChangePacket(InteractionHand.MAIN_HAND, "BL-1-1-1-1-1"));
            assertTrue(WandFocusItem.physical(inventory.m_8020_(0)).m_150930_(TCItems.SHOCK_FOCUS.get()));
            // The focus fitted comes from slot 5, which is emptied; slot 6 keeps its focus.
            assertTrue(inventory.m_8020_(5).m_41619_());
            TCNetwork.CHANNEL.receiveFromClient(server.player(), new FocusChangePacket(InteractionHand.MAIN_HAND, FocusChangePacket.REMOVE));
            assertTrue(WandFocusItem.physical(inventory.m_8020_(0)).m_41619_());
            // After REMOVE, the fitted focus is back in the main inventory, so counting shock foci
            // across it gives 2 again.
            assertEquals(2, inventory.f_35974_.stream().filter(stack -> stack.m_150930_(TCItems.SHOCK_FOCUS.get())).mapToInt(ItemStack::m_41613_).sum());
        }
    }
}
