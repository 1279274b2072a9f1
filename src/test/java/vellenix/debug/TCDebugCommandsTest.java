/*
 * Drives the tcdebug console commands through TestServer.run and compares their text, which ends
 * with a Result line of 1 on success or 0 on failure. Covers the config and data checks, the
 * environment report, a check absent from the build, the aspect table export and its name rules,
 * and the warp verify before and after a datapack breaks the event table.
 */
package vellenix.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;

class TCDebugCommandsTest {
    @TempDir Path world;

    @Test void theConsoleChecksConfigIronBucketsAndStackAspects() {
        try (TestServer server = new TestServer(world)) {
            // The config line is matched in full, so changing any default it prints means changing
            // this string.
            assertEquals("research=0; nodes=36; special=18; golem=5 ticks/10000 ms; runic=2000 ms/80 ticks/50 cVis\nResult: 1\n", server.run("tcdebug config"));
            assertEquals("Iron mapping passed: vanilla item and Forge material tag, with no duplicate TC4 nugget.\nResult: 1\n", server.run("tcdebug verify_iron"));
            assertEquals("Bucket tooltip validation passed: buckets=1, null fluids=[]\nResult: 1\n", server.run("tcdebug verify_bucket_tooltips"));
            assertEquals("Ordinary stack checks passed: six legacy equipment examples and three new-equipment exclusions.\nResult: 1\n", server.run("tcdebug item_stack verify"));
            // The shard and ore tags come from the generated data.
            assertTrue(server.run("tcdebug shard verify").endsWith("Result: 1\n"));
            assertTrue(server.run("tcdebug ore_survey verify").endsWith("Result: 1\n"));
            String special = server.run("tcdebug item_stack verify_special");
            assertTrue(special.startsWith("Special stack checks passed") && special.endsWith("Result: 1\n"), special);
            String split = server.run("tcdebug item_stack split minecraft:paper");
            // Paper's intrinsic aspects are cognitio 1 and aqua 1 with no extra, and the
            // whole-stack reading below gives the same set.
            assertTrue(split.startsWith("minecraft:paper: intrinsic=Optional[{cognitio=1, aqua=1}] extra=Optional[{}]") && split.endsWith("Result: 1\n"), split);
            String stack = server.run("tcdebug item_stack minecraft:paper");
            assertTrue(stack.startsWith("minecraft:paper: stack aspects=Optional[{cognitio=1, aqua=1}]") && stack.endsWith("Result: 1\n"), stack);
        }
    }

    /** Curios is installed without a mods.toml, so its version reads 0. */
    @Test void theEnvironmentReportNamesTheModsWorldAndPlayers() {
        try (TestServer server = new TestServer(world)) {
            // players 1 counts the one player each TestServer provides.
            assertEquals("VelleNix: 1.0.0; dimension minecraft:overworld; players 1; Curios 0\nResult: 1\n", server.run("tcdebug environment"));
        }
    }

    /** A check left out of the build says so instead of passing. */
    @Test void checksThatCannotRunFailAndSayWhy() {
        try (TestServer server = new TestServer(world)) {
            // An absent check reports Result 0 instead of passing.
            assertEquals("verify_crab_vent: this check is not part of this build.\nResult: 0\n", server.run("tcdebug verify_crab_vent"));
        }
    }

    @Test void theAspectTableExportsOnceUnderASimpleName() throws IOException {
        try (TestServer server = new TestServer(world)) {
            Path export = world.resolve("aspect-exports/first");
            String first = server.run("tcdebug export_aspect_table first");
            // The regex captures the total after the slash in the items count and the Result
            // number.
            var done = Pattern.compile("ASPECT_EXPORT_OK items=\\d+/(\\d+) blocks=\\d+/\\d+ entities=\\d+/\\d+: " + Pattern.quote(export.toAbsolutePath().toString()) + "\nResult: (\\d+)\n").matcher(first);
            // The two captured numbers have to be equal, so the command's result is that item
            // total.
            assertTrue(done.matches() && done.group(1).equals(done.group(2)), first);
            assertTrue(Files.readString(export.resolve("items.csv")).contains("\nminecraft:paper,simple,"));
            // A second export under the same name fails instead of overwriting the first.
            assertEquals("Aspect export failed: Export exists: " + export.toAbsolutePath() + "\nResult: 0\n", server.run("tcdebug export_aspect_table first"));
            // A name with a path segment is refused, and nothing named x appears beside the world.
            assertEquals("Aspect export failed: Use a simple export name\nResult: 0\n", server.run("tcdebug export_aspect_table ../x"));
            assertTrue(Files.notExists(world.resolve("x")));
        }
    }

    @Test void aVerifyNamesTheFaultOnceADatapackBreaksItsInvariant() throws IOException {
        try (TestServer server = new TestServer(world)) {
            // Before the datapack, every roll from 0 to 99 is covered.
            assertEquals("Warp checks passed: every roll from 0 to 99 picks an event.\nResult: 1\n", server.run("tcdebug warp verify"));
            Path file = world.resolve("datapacks/gap/data/test/warp_events/gap.json");
            Files.createDirectories(file.getParent());
            // Removing paranoia, the builtin event chosen for roll 5, leaves rolls that no row
            // covers.
            Files.writeString(file, "{\"format\": 1, \"entries\": [{\"id\": \"thaumcraft:paranoia\", \"remove\": true}]}");
            server.run("reload");
            String broken = server.run("tcdebug warp verify");
            // Only the prefix and suffix are fixed, so the check may name any roll left uncovered.
            assertTrue(broken.startsWith("Warp check failed: roll ") && broken.endsWith(" picks no event\nResult: 0\n"), broken);
        }
    }
}
