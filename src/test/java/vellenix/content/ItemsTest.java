/*
 * Checks items with side effects: the soap, the brain and the knowledge fragment act on the
 * player's stored knowledge, and the boots and hover harness act on movement and fuel. Results are
 * read from the KnowledgeSavedData snapshot for the test player, which is looked up again on every
 * read so each figure is current. use puts a stack in the slot indexed by f_35977_ and runs a
 * main-hand use of it, and the count assertions later read that same slot back. The first test
 * reuses one server for all three items, so it measures the brain and the fragment as
 * before-and-after differences rather than as totals.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

class ItemsTest {
    @TempDir Path world;

    private static PlayerKnowledge knowledge(TestServer server) {
        // orElseThrow fails the test at once if the player has no knowledge snapshot.
        return KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow();
    }

    private static void use(TestServer server, ItemStack stack) {
        var player = server.player();
        player.m_150109_().m_6836_(player.m_150109_().f_35977_, stack);
        player.f_8941_.m_6261_(player, server.server().m_129783_(), stack, InteractionHand.MAIN_HAND);
    }

    @Test void soapWashesTemporaryWarpAwayAndBrainsAndFragmentsGiveWhatTheyGive() {
        try (TestServer server = new TestServer(world)) {
            // The command gives the player named Tester 5 temporary warp for the soap to remove.
            server.run("thaumcraft warp Tester set 5 temporary");
            use(server, new ItemStack(TCItems.SANITY_SOAP.get(), 2));
            // The player is ticked directly 200 times without ticking the server, which gives the
            // soap's effect time to finish; of the 2 soaps only 1 is used, so 1 stays in the slot.
            for (int tick = 0; tick < 200; tick++) server.player().m_8119_();
            assertEquals(0, knowledge(server).warp(PlayerKnowledge.WarpKind.TEMPORARY));
            assertEquals(1, server.player().m_150109_().m_8020_(server.player().m_150109_().f_35977_).m_41613_());

            // Warp is summed over the temporary and sticky kinds, so the brain's gain counts
            // whichever kind it goes to; the gain must lie between 1 and 3.
            int warp = knowledge(server).warp(PlayerKnowledge.WarpKind.TEMPORARY) + knowledge(server).warp(PlayerKnowledge.WarpKind.STICKY);
            ItemStack brain = new ItemStack(TCItems.ZOMBIE_BRAIN.get());
            TCItems.ZOMBIE_BRAIN.get().m_5922_(brain, server.server().m_129783_(), server.player());
            int gained = knowledge(server).warp(PlayerKnowledge.WarpKind.TEMPORARY) + knowledge(server).warp(PlayerKnowledge.WarpKind.STICKY) - warp;
            assertTrue(gained >= 1 && gained <= 3, "brain warp " + gained);

            // The primal pools are summed before and after, so the assertion measures only what
            // the 3 fragments added, between 2 and 4, while 2 fragments remain in the slot
            // afterwards.
            long pools = TCAspects.catalog().primals().stream().mapToLong(aspect -> knowledge(server).poolAmount(aspect)).sum();
            use(server, new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get(), 3));
            long added = TCAspects.catalog().primals().stream().mapToLong(aspect -> knowledge(server).poolAmount(aspect)).sum() - pools;
            assertTrue(added >= 2 && added <= 4, "fragment points " + added);
            assertEquals(2, server.player().m_150109_().m_8020_(server.player().m_150109_().f_35977_).m_41613_());
        }
    }

    @Test void travellerBootsSpeedTheWearerAndHoverFuelComesFromEnergyJars() {
        try (TestServer server = new TestServer(world)) {
            var player = server.player();
            // The attribute starts at 0.1 and must read 0.155 after one player tick with the boots
            // worn, a rise of 0.055, both compared within 1e-9.
            assertEquals(0.1, player.m_21133_(Attributes.f_22279_), 1e-9);
            player.m_8061_(EquipmentSlot.FEET, new ItemStack(TCItems.TRAVELLER_BOOTS.get()));
            player.m_8119_();
            assertEquals(0.155, player.m_21133_(Attributes.f_22279_), 1e-9);

            ItemStack jar = new ItemStack(TCItems.FILLED_ESSENTIA_JAR.get());
            // The jar holds 2 of the energy aspect, and that amount is what fuel later reports for
            // the harness the jar is set into.
            TCItems.FILLED_ESSENTIA_JAR.get().setStoredAspects(jar, new AspectAmounts().add(TCAspects.get(LegacyAspect.ENERGY), 2));
            assertTrue(HoverFuel.accepts(jar));
            // A plain vanilla item is refused, so accepts depends on the jar and its contents, not
            // just on any stack being given.
            assertFalse(HoverFuel.accepts(new ItemStack(Items.f_42413_)));
            ItemStack harness = new ItemStack(TCItems.HOVER_HARNESS.get());
            HoverFuel.setJar(harness, jar);
            assertEquals(2, HoverFuel.fuel(harness));
        }
    }
}
