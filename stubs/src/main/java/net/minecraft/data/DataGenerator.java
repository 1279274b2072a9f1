// Stand-in for Minecraft's DataGenerator (host): the providers of one data run, run in the order added into one output folder.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataGenerator {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataGenerator.class);
    private final Path outputFolder;
    private final PackOutput output;
    private final Set<String> providerIds = new HashSet<>();
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();

    public DataGenerator(Path outputFolder) {
        this.outputFolder = outputFolder;
        this.output = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() { return output; }

    /** Names must be unique over the whole run, also among providers that do not run; only a provider added with run set is run. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        String id = provider.m_6055_();
        if (!providerIds.add(id)) throw new IllegalStateException("Duplicate provider: " + id);
        if (run) providersToRun.put(id, provider);
        return provider;
    }

    /** run: each provider in turn; a file whose bytes are already on disk is left untouched, and two providers writing one path fail the run. */
    public void m_123917_() throws IOException {
        Set<Path> written = new HashSet<>();
        // The hash argument is ignored and only the bytes on disk are compared; unlike the game's
        // hash cache, no cache file is kept, and files that no provider writes any more are not
        // deleted.
        CachedOutput cache = (path, data, hash) -> {
            if (!written.add(path.toAbsolutePath().normalize())) throw new IllegalStateException("Duplicate file in data generation: " + path);
            if (Files.isRegularFile(path) && Arrays.equals(Files.readAllBytes(path), data)) return;
            Files.createDirectories(path.getParent());
            Files.write(path, data);
        };
        for (DataProvider provider : providersToRun.values()) {
            long start = System.nanoTime();
            try {
                provider.m_213708_(cache).join();
            } catch (RuntimeException failure) {
                Throwable cause = failure.getCause() != null ? failure.getCause() : failure;
                if (cause instanceof IOException io) throw io;
                throw failure;
            }
            LOGGER.info("{} finished after {} ms", provider.m_6055_(), (System.nanoTime() - start) / 1_000_000);
        }
        LOGGER.info("Data generation wrote {} files into {}", written.size(), outputFolder);
    }
}
