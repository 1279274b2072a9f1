// Stand-in for Forge's ConfigTracker (host): opens each registered config file, corrects it against its spec and hands it over.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);
    private final List<ModConfig> configs = new ArrayList<>();
    private final Map<ModConfig, CommentedFileConfig> open = new HashMap<>();

    void trackConfig(ModConfig config) { configs.add(config); }

    /** Every registered config by side, in registration order. */
    public Map<ModConfig.Type, java.util.Set<ModConfig>> configSets() {
        Map<ModConfig.Type, java.util.Set<ModConfig>> sets = new java.util.EnumMap<>(ModConfig.Type.class);
        for (ModConfig.Type type : ModConfig.Type.values()) sets.put(type, new java.util.LinkedHashSet<>());
        for (ModConfig config : configs) sets.get(config.getType()).add(config);
        return sets;
    }

    public void loadConfigs(ModConfig.Type type, Path directory) {
        for (ModConfig config : configs) {
            if (config.getType() != type) continue;
            Path file = directory.resolve(config.getFileName());
            try {
                Files.createDirectories(directory);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            CommentedFileConfig data = CommentedFileConfig.builder(file, TomlFormat.instance()).sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
            data.load();
            if (!config.getSpec().isCorrect(data)) {
                LOGGER.warn("Configuration file {} is not correct. Correcting", file);
                if (!data.isEmpty()) ConfigFileTypeHandler.backUpConfig(data);
                config.getSpec().correct(data);
                data.save();
            }
            // No ModConfigEvent.Loading is posted on the mod bus and the file is not watched for
            // edits, unlike Forge, which posts that event here and reloads the config when the
            // file changes.
            config.getSpec().acceptConfig(data);
            config.setConfigData(data);
            open.put(config, data);
            LOGGER.info("Loaded {} config {}", type, file);
        }
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs) {
            CommentedFileConfig data = config.getType() == type ? open.remove(config) : null;
            if (data == null) continue;
            config.getSpec().acceptConfig(null);
            config.setConfigData(null);
            data.close();
        }
    }
}
