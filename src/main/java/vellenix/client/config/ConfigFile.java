/*
 * Reads and writes one config's values, either in the file at path or, when remote, in the synced
 * data. forOwner() lists a mod's configs, spec() gives the ForgeConfigSpec whose definitions
 * ConfigEntry wraps, read() loads the current values, value() renders one of them as text, and
 * save() writes one edited entry. save() rereads the file first and compares the result with the
 * text the editor showed, so value() must render exactly what the editor displayed. writeText()
 * writes a whole text file in one move.
 */
package vellenix.client.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

import thaumcraft.api.config.MigratingConfigSpec;

/**
 * One editable copy of a ModConfig: the shared config file, a world's serverconfig copy, the
 * new-world template, or the remote server's values (no path, read-only).
 */
record ConfigFile(ModConfig config, Path path, String worldName, boolean remote) {
    /** Every config the owner registered, clients first, then common, then server, by file name. */
    static Iterable<ModConfig> forOwner(String modId) {
        // Configs from every tracked set are gathered, keeping only those whose mod id equals
        // modId.
        List<ModConfig> owned = new ArrayList<>();
        ConfigTracker.INSTANCE.configSets().values().forEach(set -> set.stream()
                .filter(config -> modId.equals(config.getModId())).forEach(owned::add));
        // Types rank CLIENT 0, COMMON 1 and SERVER 2; configs of the same type are then ordered by
        // file name.
        owned.sort(Comparator.comparing((ModConfig config) -> switch (config.getType()) {
            case CLIENT -> 0;
            case COMMON -> 1;
            case SERVER -> 2;
        }).thenComparing(ModConfig::getFileName));
        return owned;
    }

    /** Forge copies defaultconfigs/ into the serverconfig folder of each newly created world. */
    static Path template(ModConfig config) {
        return FMLPaths.GAMEDIR.get().resolve("defaultconfigs").resolve(config.getFileName());
    }

    /**
     * Written beside the target and moved over it, so a crash mid-write never leaves half a file
     * for the game to load.
     */
    static void writeText(Path path, String text) throws IOException {
        // toAbsolutePath comes first, so a bare file name still has a parent folder to create and
        // write into.
        Path parent = path.toAbsolutePath().getParent();
        Files.createDirectories(parent);
        // The temporary file shares the target's folder, so the move stays within one file system.
        Path temporary = Files.createTempFile(parent, path.getFileName().toString(), ".tmp");
        try {
            Files.writeString(temporary, text);
            Files.move(temporary, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            // After a successful move the temporary name no longer exists and this does nothing;
            // after a failed write or move it removes the leftover.
            Files.deleteIfExists(temporary);
        }
    }

    /** The values' definitions; a migrating spec is edited through the spec it wraps. */
    ForgeConfigSpec spec() {
        IConfigSpec<?> spec = config.getSpec();
        // Checked before the ForgeConfigSpec case, so a migrating spec always resolves to its
        // delegate.
        if (spec instanceof MigratingConfigSpec migrating) return migrating.delegate();
        if (spec instanceof ForgeConfigSpec forge) return forge;
        throw new IllegalStateException("Unsupported config spec " + spec.getClass().getName());
    }

    /**
     * The values as they stand: the synced ones for a remote server, else the file on disk (empty
     * when it does not exist yet, so every entry shows its default). Old keys are carried to their
     * current names first, as loading the file would.
     */
    CommentedConfig read() {
        if (remote) {
            CommentedConfig synced = config.getConfigData();
            // Until synced data exists, the remote view is empty and every entry shows its
            // default.
            return synced == null ? CommentedConfig.inMemory() : synced;
        }
        CommentedConfig values = CommentedConfig.inMemory();
        if (Files.isRegularFile(path)) {
            // values is a separate in-memory config filled from the file, and the file config is
            // closed when this block ends.
            try (CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().build()) {
                file.load();
                values.putAll(file);
            }
        }
        if (config.getSpec() instanceof MigratingConfigSpec migrating) migrating.migrate(values, false);
        return values;
    }

    /** The entry's stored value as text; a missing or invalid value shows the default the game would use. */
    String value(CommentedConfig values, ConfigEntry entry) {
        Object stored = values.get(entry.key());
        // A stored value the spec rejects, such as text where a number belongs, shows the default
        // instead.
        return entry.display(stored != null && entry.definition().test(stored) ? stored : entry.definition().getDefault());
    }

    /**
     * Writes one value. It is refused when the file no longer holds the value the editor opened
     * with, so a change made meanwhile (by the game or by hand) is never silently overwritten.
     * Writing the file the game has loaded updates the live value at once.
     */
    void save(ConfigEntry entry, String old, String value) throws IOException {
        // Remote values are never written; the message is the translated read_only label.
        if (remote) throw new IllegalStateException(SeriesConfigScreens.label("read_only").getString());
        // Parsing comes before anything is read or written, so bad text fails with
        // IllegalArgumentException and leaves the file untouched.
        Object parsed = entry.parse(value);
        // The check compares display text: if the file now renders differently from old, the save
        // stops with the translated changed message.
        if (!value(read(), entry).equals(old)) throw new IOException(SeriesConfigScreens.label("changed").getString());
        CommentedConfig live = config.getConfigData();
        // Both paths are made absolute and normalized, so the same file reached by different
        // spellings counts as the loaded one.
        if (live instanceof CommentedFileConfig file && file.getNioPath().toAbsolutePath().normalize()
                .equals(path.toAbsolutePath().normalize())) {
            live.set(entry.key(), parsed);
            file.save();
            config.getSpec().afterReload();
            return;
        }
        Files.createDirectories(path.toAbsolutePath().getParent());
        // Recorded before load(), so it reflects the folder as it was before this save.
        boolean existed = Files.exists(path);
        try (CommentedFileConfig file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build()) {
            file.load();
            // A new file is written whole, defaults and comments included, as the game would
            // write it on first load.
            if (!existed) config.getSpec().correct(file);
            // The edited value is set after correct(), so filling in defaults does not replace it.
            file.set(entry.key(), parsed);
            file.save();
        }
    }
}
