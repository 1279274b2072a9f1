/*
 * Drives the mod's research commands and API helper calls against a TestServer built on a
 * temporary world directory, then reads the player's saved knowledge back through
 * KnowledgeSavedData. Each test opens its own server in try-with-resources. The persistence test
 * opens a second server on the same directory, so granted research and warp must survive a
 * restart. The login test rebuilds the knowledge on the receiving side from the KnowledgeTransfer
 * frames found in the player's received list, which checks what is synced as well as what is
 * stored.
 */
package vellenix.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.resources.ResourceLocation;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.CrucibleRecipe;
import vellenix.network.FirstGameplayInput;
import vellenix.network.TCNetwork;
import vellenix.research.sync.KnowledgeTransfer;

class ThaumcraftCommandsTest {
    @TempDir Path world;

    /**
     * Reads the stored knowledge of the test player; orElseThrow fails the test when no record
     * exists, so callers can always use the result directly.
     */
    private static PlayerKnowledge knowledge(TestServer server) {
        return KnowledgeSavedData.get(server.server()).snapshot(server.player().m_20148_()).orElseThrow();
    }

    /**
     * The three aliases must give identical help text, and the research list ends with a Result: 1
     * line, so the whole list is compared as one string with its order included.
     */
    @Test void helpAliasesAndTheResearchList() {
        try (TestServer server = new TestServer(world)) {
            String help = server.run("thaumcraft help");
            assertTrue(help.startsWith("Aliases: /thaumcraft, /thaum, /tc\n"));
            // Bare "thaum" with no subcommand prints the same text as "help".
            assertEquals(help, server.run("thaum"));
            assertEquals(help, server.run("tc help"));
            assertEquals("THAUMIUM\nBATHSALTS\nTHAUMATORIUM\nCHAOSMATRIX\nBOOTSTRAVELLER\nHOVERHARNESS\nHOVERGIRDLE\nTHAUMIUMCHEST\nVOIDCHEST\n"
                    + "ASPECTS\nKNOWLEDGETYPES\nNODES\nTHAUMOMETER\nRESONANCE\nREVIVAL_ASPECT_RELATIONS\nREVIVAL_RESEARCH_CONNECTIONS\nREVIVAL_LISTENING_GUIDANCE\nREVIVAL_RESEARCH_ASSISTANCE\n"
                    + "CRIMSON\nELDRITCHMINOR\nELDRITCHMAJOR\nBASICTHAUMATURGY\nWANDCAPGOLD\nFOCUSFIRE\nFOCUSPRIMAL\nCAP_copper\nCAP_silver\nCAP_thaumium\nCAP_void\n"
                    + "ROD_greatwood\nROD_obsidian\nROD_blaze\nROD_ice\nROD_quartz\nROD_bone\nROD_reed\nROD_silverwood\nROD_greatwood_staff\nROD_obsidian_staff\n"
                    + "ROD_blaze_staff\nROD_ice_staff\nROD_quartz_staff\nROD_bone_staff\nROD_reed_staff\nROD_silverwood_staff\nROD_primal_staff\nTUT_FIRST_MEET\nTUT_WELCOME\nTUT_GUIDE_INTRO\nResult: 1\n", server.run("thaumcraft research list"));
        }
    }

    @Test void grantingResearchAspectsAndWarpChangesTheKnowledgeAndItPersists() {
        try (TestServer server = new TestServer(world)) {
            // A fresh player starts with the automatic entries.
            assertEquals(Set.of("ASPECTS", "KNOWLEDGETYPES"), knowledge(server).researchMarkers());
            // Granting FOCUSFIRE also leaves BASICTHAUMATURGY, NODES, WANDCAPGOLD and THAUMOMETER
            // complete and 2 permanent warp, which the warp sums below start from.
            assertEquals("Success!\nResult: 1\n", server.run("thaumcraft research Tester FOCUSFIRE"));
            for (String key : List.of("FOCUSFIRE", "BASICTHAUMATURGY", "NODES", "WANDCAPGOLD", "THAUMOMETER"))
                assertTrue(ThaumcraftApiHelper.isResearchComplete(server.player(), key), key);
            assertEquals(2, knowledge(server).warp(PlayerKnowledge.WarpKind.PERMANENT));
            // An unknown key prints only the error, with no Success or Result line.
            assertEquals("Research does not exist.\n", server.run("thaumcraft research Tester BOGUS"));
            // The pool is read first because a fresh player may already hold some aer, so only the
            // +5 difference is asserted.
            int aer = knowledge(server).poolAmount(TCAspects.catalog().require("aer"));
            assertEquals("Success!\nResult: 1\n", server.run("thaumcraft aspect Tester aer 5"));
            assertEquals(aer + 5, knowledge(server).poolAmount(TCAspects.catalog().require("aer")));
            assertEquals("Aspect does not exist.\n", server.run("thaumcraft aspect Tester bogus 1"));
            // add puts 4 on top of the 2 from FOCUSFIRE, giving 6 permanent; set replaces the
            // temporary value with 10 outright.
            server.run("thaumcraft warp Tester add 4 permanent");
            server.run("thaumcraft warp Tester set 10 temporary");
            assertEquals(6, knowledge(server).warp(PlayerKnowledge.WarpKind.PERMANENT));
            assertEquals(10, knowledge(server).warp(PlayerKnowledge.WarpKind.TEMPORARY));
        }
        // A second server on the same world directory must load what the first one stored when it
        // closed.
        try (TestServer server = new TestServer(world)) {
            assertTrue(ThaumcraftApiHelper.isResearchComplete(server.player(), "FOCUSFIRE"));
            assertEquals(6, knowledge(server).warp(PlayerKnowledge.WarpKind.PERMANENT));
        }
    }

    @Test void loginSendsTheKnowledgeAndTheApiChangesIt() {
        try (TestServer server = new TestServer(world)) {
            // The receiver is given only KnowledgeTransfer frames; everything else in the received
            // list is filtered out before accept.
            var receiver = new KnowledgeTransfer.Receiver(server.player().m_20148_());
            server.player().f_8906_.f_9742_.received().stream().filter(KnowledgeTransfer.Frame.class::isInstance)
                    .forEach(frame -> receiver.accept((KnowledgeTransfer.Frame) frame));
            assertEquals(Set.of("ASPECTS", "KNOWLEDGETYPES"), receiver.snapshot().orElseThrow().research());
            assertFalse(ThaumcraftApiHelper.isResearchComplete(server.player(), "WANDCAPGOLD"));
            // completeResearch returns true only for the first grant; the repeat returns false
            // because the key is already complete.
            assertTrue(ThaumcraftApiHelper.completeResearch(server.player(), "WANDCAPGOLD"));
            assertFalse(ThaumcraftApiHelper.completeResearch(server.player(), "WANDCAPGOLD"));
            Aspect vitreus = Aspect.of("vitreus");
            // The pool is read through unwrap and the helper's count through the Aspect itself, so
            // both must agree on before + 4.
            int before = knowledge(server).poolAmount(vitreus.unwrap());
            ThaumcraftApiHelper.addResearchPoints(server.player(), vitreus, (short) 4);
            assertTrue(ThaumcraftApiHelper.hasDiscoveredAspect(server.player(), vitreus));
            assertEquals(before + 4, ThaumcraftApiHelper.getDiscoveredAspects(server.player()).getAmount(vitreus));
            // true sends the 3 to temporary warp, and the assert shows the fresh player started at
            // 0 there.
            ThaumcraftApiHelper.addWarpToPlayer(server.player(), 3, true);
            assertEquals(3, knowledge(server).warp(PlayerKnowledge.WarpKind.TEMPORARY));
        }
    }

    @Test void theKeysTheWarpUnlocksAndTheRecipesNameAreResearchThatCompletes() {
        try (TestServer server = new TestServer(world)) {
            // The thaumium crucible recipe names its research key, and granting that key by
            // command must complete it.
            var recipe = (CrucibleRecipe) server.server().m_129894_().m_44043_(ResourceLocation.parse("thaumcraft:crucible/thaumium")).orElseThrow();
            assertEquals("Success!\nResult: 1\n", server.run("thaumcraft research Tester " + recipe.research()));
            assertTrue(ThaumcraftApiHelper.isResearchComplete(server.player(), recipe.research()));
            assertEquals("Success!\nResult: 1\n", server.run("thaumcraft research Tester BATHSALTS"));
            assertTrue(ThaumcraftApiHelper.isResearchComplete(server.player(), "BATHSALTS"));
            // A warp event striking a player with more than 25 lasting warp completes the minor eldritch research.
            ThaumcraftApiHelper.addWarpToPlayer(server.player(), 10000, false);
            // The warp event waits for this first gameplay input; the 2000 ticks that follow give
            // it time to fire.
            TCNetwork.CHANNEL.receiveFromClient(server.player(), new FirstGameplayInput());
            server.tick(2000);
            assertTrue(ThaumcraftApiHelper.isResearchComplete(server.player(), "ELDRITCHMINOR"));
        }
    }
}
