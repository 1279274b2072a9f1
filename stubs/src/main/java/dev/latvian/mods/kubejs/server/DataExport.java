// Stand-in for KubeJS's DataExport (host): the files /kubejs export writes, under local/kubejs/export in the game folder.
package dev.latvian.mods.kubejs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class DataExport {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private final Map<String, JsonElement> files = new TreeMap<>();

    /** The path is relative to the export folder, e.g. "thaumcraft/item_aspects.json". */
    public void addJson(String path, JsonElement json) {
        Path normalized = Path.of(path).normalize();
        if (normalized.isAbsolute() || normalized.startsWith("..")) throw new IllegalArgumentException("Export path outside the export folder: " + path);
        files.put(path, json);
    }

    /** Host side: replaces the folder's contents with the added files; returns how many were written. */
    public int write(Path folder) throws IOException {
        if (Files.isDirectory(folder)) {
            try (Stream<Path> old = Files.walk(folder)) {
                for (Path file : old.sorted(Comparator.reverseOrder()).toList()) if (!file.equals(folder)) Files.delete(file);
            }
        }
        for (Map.Entry<String, JsonElement> file : files.entrySet()) {
            Path target = folder.resolve(file.getKey());
            Files.createDirectories(target.getParent());
            Files.writeString(target, GSON.toJson(file.getValue()), StandardCharsets.UTF_8);
        }
        return files.size();
    }
}
