/*
 * Tests a pack data table registered as test_rows against datapacks written into a temporary
 * world. One test checks that reload problems show up in the data check command and that the
 * resulting rows reach the player in a PackDataPacket. The other checks that a later pack patches
 * and removes rows from an earlier one.
 */
package thaumcraft.api.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import vellenix.network.PackDataPacket;

class PackDataTest {
    /**
     * Static, so both tests share one registered table; each row is read as its value field's int.
     */
    private static final PackDataTable<Integer> ROWS = PackDataTable.register("test_rows", true, row -> row.get("value").getAsInt());

    private static void pack(Path world, String pack, String json) throws IOException {
        // Pack "a" writes datapacks/a/data/test/test_rows/rows.json, which the check report names
        // file/a/test:test_rows/rows.json.
        Path file = world.resolve("datapacks/" + pack + "/data/test/test_rows/rows.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test void checkCommandReportsTheReloadProblemsAndRowsReachThePlayer(@TempDir Path world) throws IOException {
        // Entry y patches an id no earlier pack defined, so entries[1] is the single reported
        // issue and only x remains.
        pack(world, "a", "{\"format\": 1, \"entries\": [{\"id\": \"x\", \"value\": 1}, {\"id\": \"y\", \"patch\": true, \"value\": 2}]}");
        try (TestServer server = new TestServer(world)) {
            assertEquals("Data load reported 1 issue(s).\n"
                    + "test_rows: file/a/test:test_rows/rows.json entries[1] id=y: Cannot patch missing id\n"
                    + "Result: 1\n", server.run("thaumcraft data check"));
            assertEquals(List.of(new PackDataPacket("test_rows", ROWS.networkRows())),
                    server.player().f_8906_.f_9742_.received().stream().filter(PackDataPacket.class::isInstance).toList());
        }
        // Checked after the server closes: no problems should remain from the stopped server.
        assertEquals(List.of(), PackDataProblems.latest());
    }

    @Test void laterPacksPatchAndRemoveEarlierRows(@TempDir Path world) throws IOException {
        pack(world, "a", "{\"format\": 1, \"entries\": [{\"id\": \"x\", \"value\": 1}, {\"id\": \"y\", \"value\": 2}]}");
        // Pack b patches x to 3 and removes y. Entry z's value "no" is not an int, which gives the
        // one problem counted below, so only x=3 is left.
        pack(world, "b", "{\"format\": 1, \"entries\": [{\"id\": \"x\", \"patch\": true, \"value\": 3}, {\"id\": \"y\", \"remove\": true}, {\"id\": \"z\", \"value\": \"no\"}]}");
        try (TestServer server = new TestServer(world)) {
            assertEquals(Map.of("x", 3), ROWS.server());
            assertEquals(1, PackDataProblems.latest().size());
        }
    }
}
