/*
 * Runs the data generator through StandInServer.data into temporary folders and compares the
 * output byte for byte with the checked-in src/generated/resources tree, both for one run and for
 * a repeat. It also checks that the generated research catalog has every language key the book
 * needs. Paths are relative, so the tests expect to run from the project root.
 */
package vellenix.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.StandInServer;

class DataGenerationTest {
    /** The shipped generated resources are what the data run writes: the same files, byte for byte, and so is a second run. */
    @Test void dataRunWritesTheShippedGeneratedResources(@TempDir Path game, @TempDir Path output, @TempDir Path again) throws IOException {
        StandInServer.data(game, output);
        same(Path.of("src/generated/resources"), output);
        // Among them the book's fonts (the inline aspect marker 9 px wide, the anchors none) and the cultist portal's loot.
        assertEquals(9, advance(output, "book_inline", "\ue000"));
        assertEquals(0, advance(output, "book_anchor", "\u200b"));
        assertTrue(Files.isRegularFile(output.resolve("data/thaumcraft/loot_tables/entities/cultist_portal.json")));
        // A second run into a new folder has to match the first exactly, so the output is the same
        // from run to run.
        StandInServer.data(game, again);
        same(output, again);
    }

    /** The research book names every shipped category and gives every shipped row a name and a subtitle from the language file. */
    @Test void everyShippedResearchHasItsNameAndText() throws IOException {
        Path generated = Path.of("src/generated/resources");
        JsonObject lang = JsonParser.parseString(Files.readString(generated.resolve("assets/thaumcraft/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        List<String> missing = new ArrayList<>();
        for (Path file : files(generated.resolve("data/thaumcraft/research_catalog"))) {
            JsonObject catalog = JsonParser.parseString(Files.readString(generated.resolve("data/thaumcraft/research_catalog").resolve(file), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement category : catalog.getAsJsonArray("categories")) {
                // Each category needs its own name key, and each of its research rows needs a name
                // key and a text key.
                List<String> keys = new ArrayList<>(List.of("tc.research_category." + category.getAsJsonObject().get("key").getAsString()));
                for (JsonElement research : category.getAsJsonObject().getAsJsonArray("research")) {
                    String key = research.getAsJsonObject().get("key").getAsString();
                    keys.addAll(List.of("tc.research_name." + key, "tc.research_text." + key));
                }
                // Missing keys are gathered across every file instead of failing at the first, so
                // one run lists them all.
                keys.stream().filter(key -> !lang.has(key)).forEach(missing::add);
            }
        }
        assertEquals(List.of(), missing);
    }

    private static void same(Path expected, Path actual) throws IOException {
        List<Path> written = files(actual);
        // The sorted relative path lists are compared first, which catches missing or extra files
        // on either side; then each file's bytes are compared with its path as the message.
        assertEquals(files(expected), written);
        for (Path file : written) assertArrayEquals(Files.readAllBytes(expected.resolve(file)), Files.readAllBytes(actual.resolve(file)), file.toString());
    }

    /** The width the font's space provider gives the character. */
    private static int advance(Path output, String font, String character) throws IOException {
        // Reads advances[character] from the first provider only, so the space provider has to
        // come first in the font file.
        return JsonParser.parseString(Files.readString(output.resolve("assets/thaumcraft/font/" + font + ".json"), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonArray("providers").get(0).getAsJsonObject().getAsJsonObject("advances").get(character).getAsInt();
    }

    /**
     * Returns every regular file under root as a sorted path relative to root, so two trees
     * compare as lists; the try closes the stream that Files.walk holds open.
     */
    private static List<Path> files(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).map(root::relativize).sorted().toList();
        }
    }
}
