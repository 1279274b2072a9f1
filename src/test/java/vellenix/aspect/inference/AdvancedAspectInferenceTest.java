/*
 * Checks that starting a server writes the default inference files, and that editing the keyword
 * rules changes what an item is inferred to hold. The first server only creates the files. The
 * edit is then read by a second server on a separate world. The keyword file is written back in a
 * finally block, so later servers read the defaults again even if an assertion fails.
 */
package vellenix.aspect.inference;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import vellenix.aspect.item.ItemStackAspects;

class AdvancedAspectInferenceTest {
    @Test void defaultFilesAppearAndAnEditedKeywordRuleChangesTheInferredAspects(@TempDir Path first, @TempDir Path second) throws IOException {
        // Opening and closing a server is enough to make the default files appear; nothing is
        // asserted about that world itself.
        new TestServer(first).close();
        for (String name : new String[] {"item-fallback.json", "verify.json", "keyword-fallback.json"})
            assertTrue(Files.isRegularFile(InferenceFiles.directory().resolve(name)), name);
        Path keywords = InferenceFiles.directory().resolve("keyword-fallback.json");
        String defaults = Files.readString(keywords);
        try {
            // The pattern matches the rules key, any whitespace, the colon and the opening
            // bracket. The added rule therefore becomes the first element of the array, and the
            // remaining rules follow unchanged.
            Files.writeString(keywords, defaults.replaceFirst("\"rules\"\\s*:\\s*\\[",
                    "\"rules\": [{\"pattern\": \"enchanted_book\", \"aspects\": {\"praecantatio\": 3, \"cognitio\": 2}},"));
            // A new server is started so the edited file is read at startup.
            try (TestServer server = new TestServer(second)) {
                assertEquals(Map.of("praecantatio", 3, "cognitio", 2), TestServer.tags(ItemStackAspects.resolve(new ItemStack(Items.f_42690_)).orElseThrow()));
            }
        } finally {
            Files.writeString(keywords, defaults);
        }
    }
}
