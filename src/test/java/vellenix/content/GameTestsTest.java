/*
 * Runs the game-test command on a TestServer and checks its printed output line by line. It
 * expects a header line, then one result line per test, then a two-line summary. Each result line
 * starts with the test's name before the first space, and the three names in DISAGREEING are the
 * only ones allowed to fail.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;

class GameTestsTest {
    /** The three that fail are the ones README names: their checks and the mod's code disagree. */
    private static final Set<String> DISAGREEING = Set.of(
            "hungrynodeandgolempathservertests.golemgatherplanscompleteroundtripandskipsunreturnablepit",
            "mobilityservertests.hoverflightvalidatesequipmentfuelandrestorespermissions",
            "mobilityservertests.outerlandssuppressesharnessandindependentflightatlegacyinterval");

    @Test void runallRunsEveryGameTestOfTheModAndPrintsEachResult(@TempDir Path world) {
        try (TestServer server = new TestServer(world)) {
            List<String> lines = server.run("test runall").lines().toList();
            // The header fixes the count at 26, so result lines sit at indexes 1 to 26 and the
            // summary at 27 and 28.
            assertEquals("Running all 26 tests...", lines.get(0));
            for (String line : lines.subList(1, 27)) {
                String name = line.substring(0, line.indexOf(' '));
                // Failing tests only need to start with their name and " failed! ", while passing
                // ones must end in "passed! (" followed by a tick count; the line is shown if this
                // fails.
                assertTrue(DISAGREEING.contains(name) ? line.startsWith(name + " failed! ") : line.matches(".* passed! \\(\\d+ ticks\\)"), line);
            }
            // This also fails if the number of failures is not exactly 3, so a test that newly
            // fails or newly passes changes this line.
            assertEquals(List.of("3 of 26 tests failed :(", "Result: 26"), lines.subList(27, 29));
        }
    }
}
