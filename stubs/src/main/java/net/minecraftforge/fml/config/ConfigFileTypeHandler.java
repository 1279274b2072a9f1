// Stand-in for Forge's ConfigFileTypeHandler (host): only the members this mod calls.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class ConfigFileTypeHandler {
    private ConfigFileTypeHandler() {}

    /** Copies the file as it is on disk to {@code <name>.bak} beside it. */
    public static void backUpConfig(CommentedFileConfig config) {
        Path file = config.getNioPath();
        if (!Files.isRegularFile(file)) return;
        try {
            // One .bak file is overwritten each time, where Forge keeps several numbered backups
            // and shifts the older ones along.
            Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
