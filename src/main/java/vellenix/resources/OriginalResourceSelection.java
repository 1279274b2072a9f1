/*
 * Looks for original archives under <game>/thaumcraft and picks one to use automatically. scan
 * reads each candidate with the given mapping, keeps those whose SHA-256 is accepted, and records
 * a message for every other file. The automatic choice goes, in order, to the first reference
 * snapshot, then the only usable snapshot, then the selection saved by remember in
 * .thaumcraft-cache/selection.properties, then the first usable one.
 */
package vellenix.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class OriginalResourceSelection {
    private OriginalResourceSelection() {
    }

    public record Scan(List<OriginalResources.Snapshot> usable, List<String> errors,
                       OriginalResources.Snapshot automatic) {
    }

    /**
     * The default accepted set is only the base target's hash from OriginalDownloadTargets.
     */
    public static Scan scan(Path gameDirectory, Map<String, String> mapping) throws IOException {
        return scan(gameDirectory, mapping,
                Set.of("3dba9786966974701578a658d1bb369bf35bdf5f363079f5ac9c4910a39113be"));
    }

    public static Scan scan(Path gameDirectory, Map<String, String> mapping, Set<String> accepted) throws IOException {
        ArrayList<OriginalResources.Snapshot> usable = new ArrayList<>();
        ArrayList<String> errors = new ArrayList<>();
        // Read failures are caught per file, so one broken candidate does not stop the scan; only
        // a failure from candidates() itself escapes.
        for (Path file : OriginalResources.candidates(gameDirectory.resolve("thaumcraft"))) {
            try {
                OriginalResources.Snapshot candidate = OriginalResources.read(file, mapping);
                if (accepted.contains(candidate.sha256())) usable.add(candidate);
                else errors.add(file.getFileName() + ": SHA-256 mismatch");
            } catch (IOException failure) {
                errors.add(file.getFileName() + ": " + failure.getMessage());
            }
        }
        List<OriginalResources.Snapshot> known = usable.stream().filter(OriginalResources.Snapshot::reference).toList();
        OriginalResources.Snapshot automatic = known.isEmpty() ? null : known.get(0);
        // More than one reference snapshot only adds a warning message; the first one found is
        // still used.
        if (known.size() > 1)
            errors.add("发现多个相同的原版 JAR，按文件名顺序使用第一份。");
        if (automatic == null && usable.size() == 1) automatic = usable.get(0);

        // Try to restore remembered selection from previous session
        if (automatic == null && !usable.isEmpty()) {
            // The saved selection is only consulted when there is no reference snapshot and more
            // than one usable snapshot. Both the path string and the hash must match, so a
            // different archive at the same path is not picked.
            Properties props = new Properties();
            Path settings = settings(gameDirectory);
            if (Files.isRegularFile(settings)) {
                try (InputStream input = Files.newInputStream(settings)) {
                    // If loading fails, props stays empty, nothing matches, and the choice falls
                    // back to the first usable snapshot.
                    props.load(input);
                } catch (IOException ex) {
                    // ignore
                }
                automatic = usable.stream()
                        .filter(candidate -> candidate.file().toString().equals(props.getProperty("file"))
                                && candidate.sha256().equals(props.getProperty("sha256")))
                        .findFirst().orElse(null);
            }
            if (automatic == null) automatic = usable.get(0);
        }

        return new Scan(List.copyOf(usable), List.copyOf(errors), automatic);
    }

    /**
     * Overwrites any earlier selection. The path is stored as toString and compared as a string by
     * scan, so the same path form has to be produced again for it to match.
     */
    public static void remember(Path gameDirectory, OriginalResources.Snapshot selected) throws IOException {
        Properties props = new Properties();
        props.setProperty("file", selected.file().toString());
        props.setProperty("sha256", selected.sha256());
        Path file = settings(gameDirectory);
        Files.createDirectories(file.getParent());
        try (OutputStream output = Files.newOutputStream(file)) {
            props.store(output, "Local original resource selection");
        }
    }

    private static Path settings(Path gameDirectory) {
        return gameDirectory.resolve(".thaumcraft-cache").resolve("selection.properties");
    }
}
