/*
 * Checks that joining and reloading send the client enough data to rebuild the server's aspect
 * inputs and calculate the same aspects. The helper reassembles the frames a player's connection
 * received into a file map over the bundled data. That map is compared with the server snapshot
 * and then used to prepare an authoritative client calculation.
 */
package vellenix.aspect.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.ItemTagLookup;
import vellenix.network.AspectDataFrame;

class AspectDataSyncTest {
    /** What the player's client end rebuilds from the last transfer it received. */
    private static Map<String, String> received(TestServer server) {
        // Every aspect data frame the connection has ever received, in the order it received them.
        List<AspectDataFrame> frames = server.player().f_8906_.f_9742_.received().stream()
                .filter(AspectDataFrame.class::isInstance).map(AspectDataFrame.class::cast).toList();
        // The newest frame's revision marks the last transfer; frames from earlier transfers are
        // skipped below.
        int revision = frames.get(frames.size() - 1).revision();
        var receiver = new AspectDataTransfer.Receiver();
        Optional<Map<String, String>> delta = Optional.empty();
        // A fresh receiver sees only that transfer's frames. The delta kept is whatever the last
        // accept returned, so orElseThrow fails if the transfer did not complete.
        for (AspectDataFrame frame : frames) if (frame.revision() == revision) delta = receiver.accept(frame.index(), frame.count(), frame.bytes());
        return AspectInputDelta.apply(BundledAspectData.all(), delta.orElseThrow());
    }

    @Test void joiningAndReloadingSendTheDataTheClientCalculatesTheServersAspectsFrom(@TempDir Path world) throws IOException {
        try (TestServer server = new TestServer(world)) {
            assertEquals(ServerAspectData.snapshot().files(), received(server));
            Path file = world.resolve("datapacks/extra/data/thaumcraft/item_aspects/explicit.json");
            Files.createDirectories(file.getParent());
            // After reload the server's own resolution of the ingot becomes metallum 7 alone, and
            // the client calculation must agree.
            Files.writeString(file, "{\"format\": 1, \"entries\": [{\"items\": [\"minecraft:iron_ingot\"], \"aspects\": [{\"aspect\": \"metallum\", \"amount\": 7}]}]}");
            server.run("reload");
            Map<String, String> files = received(server);
            assertEquals(ServerAspectData.snapshot().files(), files);
            // The client calculation is prepared with an empty recipe manager and an empty tag
            // snapshot, yet it must still match the server for both stacks.
            var client = LocalAspectPreparation.prepareAuthoritative(files, new RecipeManager(), null,
                    vellenix.aspect.recipe.RuntimeCraftingAspects.extract(new RecipeManager(), null), InferenceSettings.server(), ItemTagLookup.snapshot(Map.of())).calculation();
            for (ItemStack stack : List.of(new ItemStack(Items.f_42416_), new ItemStack(Items.f_42415_)))
                assertEquals(ItemStackAspects.resolve(stack).orElseThrow().view(), ItemStackAspects.resolve(stack, client).orElseThrow().view());
            assertEquals(Map.of("metallum", 7), TestServer.tags(ItemStackAspects.resolve(new ItemStack(Items.f_42416_), client).orElseThrow()));
            // A file that does not match the manifest's hash is refused.
            var delta = AspectInputDelta.of(ServerAspectData.snapshot(), Map.of(), InferenceSettings.server());
            delta.put("item_aspects/thaumcraft:explicit", "{\"format\": 1, \"entries\": []}");
            // The mismatch is detected even when the delta is applied over an empty base map.
            assertThrows(IllegalArgumentException.class, () -> AspectInputDelta.apply(Map.of(), delta));
        }
    }
}
