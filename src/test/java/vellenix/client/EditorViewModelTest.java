/*
 * Joins a client, posts recipe and tag update events, and runs client tasks and ticks until the
 * client-side item aspect calculation reports ready. It then checks EditorViewModel on coal. The
 * calculated view is shown as DIRECT, a draft replaces it, and export yields the draft as one JSON
 * row. Imports with bad rows are refused without touching the existing draft.
 */
package vellenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;

import host.TestClient;
import host.TestServer;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RecipesUpdatedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;

class EditorViewModelTest {
    @TempDir Path world;

    @Test void theEditorShowsClientCalculatedAspectsAndExportsAndChecksDrafts() {
        try (TestServer server = new TestServer(world); TestClient client = TestClient.join(server)) {
            Minecraft mc = Minecraft.m_91087_();
            // Both update events are posted here, and the loop below waits for ClientItemAspects
            // to finish.
            MinecraftForge.EVENT_BUS.post(new RecipesUpdatedEvent());
            MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent(TagsUpdatedEvent.UpdateCause.CLIENT_PACKET_RECEIVED));
            // Polls for up to 20 seconds of wall time. Each round runs queued client tasks and
            // posts an end-phase client tick, so work scheduled on either path can go on. The
            // assertion below fails if time runs out.
            for (long end = System.currentTimeMillis() + 20_000; !ClientItemAspects.ready() && System.currentTimeMillis() < end; ) {
                mc.runTasks();
                MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
                Thread.onSpinWait();
            }
            assertTrue(ClientItemAspects.ready());

            EditorViewModel editor = new EditorViewModel();
            // orElseThrow fails if coal is not among the editor's targets.
            var coal = editor.targets.stream().filter(target -> target.key().equals("item:minecraft:coal")).findFirst().orElseThrow();
            // Before any draft, coal's view is DIRECT with potentia 2 and ignis 2.
            assertEquals(new EditorViewModel.View(EditorViewModel.DIRECT, Map.of("potentia", 2, "ignis", 2)), editor.view(coal));
            editor.put(coal.key(), Map.of("ignis", 5));
            // put replaces the whole map rather than merging into it, so potentia drops out of the
            // view.
            assertEquals(Map.of("ignis", 5), editor.view(coal).values());
            // Exporting coal with a null second argument gives one row whose set holds only the
            // draft.
            assertEquals(JsonParser.parseString("[{\"target\":\"item:minecraft:coal\",\"set\":{\"ignis\":5}}]"), editor.exportRows(coal, null));
            // A row that carries both set and add is refused, and so is a set naming the unknown
            // aspect "nope".
            assertThrows(IllegalArgumentException.class, () -> editor.importRows(JsonParser.parseString(
                    "{\"format\":1,\"entries\":[{\"target\":\"item:minecraft:coal\",\"set\":{\"ignis\":1},\"add\":{\"aqua\":1}}]}").getAsJsonObject()));
            assertThrows(IllegalArgumentException.class, () -> editor.importRows(JsonParser.parseString(
                    "{\"format\":1,\"entries\":[{\"target\":\"item:minecraft:coal\",\"set\":{\"nope\":1}}]}").getAsJsonObject()));
            // The draft is unchanged after both failed imports, so a refused import writes nothing
            // into drafts.
            assertEquals(Map.of("ignis", 5), editor.drafts.get(coal.key()));
        }
    }
}
