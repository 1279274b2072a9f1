// Stand-in for Minecraft's LevelStorageSource (host): the saves folder and the worlds in it.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

public class LevelStorageSource {
    private final Path baseDir;

    public LevelStorageSource(Path baseDir) { this.baseDir = baseDir; }

    /** findLevelCandidates: every folder of the saves folder holding a level.dat; the folder is made when missing, as the game does. */
    public LevelCandidates m_230833_() {
        try {
            Files.createDirectories(baseDir);
            try (Stream<Path> folders = Files.list(baseDir)) {
                return new LevelCandidates(folders.filter(Files::isDirectory).filter(folder -> Files.isRegularFile(folder.resolve("level.dat")))
                        .map(LevelDirectory::new).toList());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public record LevelCandidates(List<LevelDirectory> f_230840_) {} // levels

    public record LevelDirectory(Path f_230850_) { // path
        public String m_230853_() { return f_230850_.getFileName().toString(); } // directoryName
    }
}
