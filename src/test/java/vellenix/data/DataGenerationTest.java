package vellenix.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.StandInServer;

class DataGenerationTest {
    /** The shipped generated resources are what the data run writes: the same files, byte for byte. */
    @Test void dataRunWritesTheShippedGeneratedResources(@TempDir Path game, @TempDir Path output) throws IOException {
        StandInServer.data(game, output);
        Path shipped = Path.of("src/generated/resources");
        List<Path> written = files(output);
        assertEquals(files(shipped), written);
        for (Path file : written) assertArrayEquals(Files.readAllBytes(shipped.resolve(file)), Files.readAllBytes(output.resolve(file)), file.toString());
    }

    private static List<Path> files(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).map(root::relativize).sorted().toList();
        }
    }
}
