/*
 * Supplies one original resource archive for a target as a download queue task. The constructor
 * fixes the expected SHA-256 for every download link and builds the queue `Item` shown to the
 * user. `local`, `dropped` and `download` each return a `Prepared` whose `apply` stores the
 * snapshot through `ProcessedOriginalResources`, or null when nothing usable is found. Dropped and
 * downloaded files are written to a temporary file in the resource directory and checked against
 * the expected hash. The temporary file is deleted on failure or when the `Prepared` is closed, so
 * `apply` must run before `close`. In logo-refresh mode, already unpacked directories are ignored,
 * so an archive has to be found or fetched again.
 */
package vellenix.resources;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vellenix.download.DownloadQueue;
import vellenix.download.ManualLink;

final class OriginalArchiveTask implements DownloadQueue.Task {
    private final Path game;
    private final Path directory;
    private final OriginalResourceDownloads.Target target;
    private final DownloadQueue.Item item;
    private final boolean refreshLogo;
    /**
     * Insertion-ordered map from each download attempt URI to the hash that file must have.
     */
    private final Map<URI, String> expected = new LinkedHashMap<>();

    OriginalArchiveTask(Path game, OriginalResourceDownloads.Target target)
            throws IOException {
        // Without logo checking; the next constructor also defaults `chinese` to true.
        this(game, target, false);
    }

    OriginalArchiveTask(Path game, OriginalResourceDownloads.Target target, boolean checkLogo)
            throws IOException {
        this(game, target, checkLogo, true);
    }

    OriginalArchiveTask(Path game, OriginalResourceDownloads.Target target, boolean checkLogo, boolean chinese)
            throws IOException {
        this.game = game;
        directory = game.resolve("thaumcraft");
        this.target = target;
        // All attempt links across every source, offered by the queue in this order.
        List<URI> links = CurseForgeDownload.attempts(target.downloads());
        for (String source : target.downloads()) {
            String hash = target.sources().hashes().getOrDefault(source, target.sha256());
            for (URI link : CurseForgeDownload.attempts(List.of(source))) {
                // The first source yielding a link decides its hash; each source falls back to the
                // target's own SHA-256 when it declares none.
                expected.putIfAbsent(link, hash);
            }
        }
        // A source URI listed directly always uses its own declared hash.
        for (String source : target.downloads()) {
            URI uri = URI.create(source);
            if (expected.containsKey(uri)) {
                expected.put(uri, target.sources().hashes().getOrDefault(source, target.sha256()));
            }
        }
        String id =
                ProcessedOriginalResources.directoryName(
                        target.legacyModId(), target.minecraftVersion());
        Path cache = directory.resolve(id);
        boolean oldLogo = false;
        // Checked only for a real cache directory (symlinks not followed). Any read failure leaves
        // `oldLogo` false, and the task then behaves as a normal resource task.
        if (checkLogo && Files.isDirectory(cache, LinkOption.NOFOLLOW_LINKS)) {
            try {
                oldLogo =
                        !ProcessedOriginalResources.logoChecked(cache)
                                && target.accepts(target.read(cache).sha256());
            } catch (IOException | RuntimeException ignored) {
            }
        }
        refreshLogo = oldLogo;
        // In logo-refresh mode the label gains " · logo" and the kind becomes `LOGO`.
        item =
                new DownloadQueue.Item(
                        id,
                        target.name() + (refreshLogo ? " · logo" : ""),
                        target.legacyModId() + " · MC " + target.minecraftVersion(),
                        directory.toString(),
                        refreshLogo
                                ? DownloadQueue.Kind.LOGO
                                : DownloadQueue.Kind.RESOURCE,
                        links,
                        ManualLink.ordered(
                                target.sources().manualPages().stream().map(URI::create).toList(), chinese),
                        null);
    }

    @Override
    public DownloadQueue.Item item() {
        return item;
    }

    @Override
    public DownloadQueue.Prepared local() throws IOException {
        // The first candidate with an accepted hash wins; candidates that fail to read with
        // `IOException` are skipped.
        for (Path path : OriginalResources.candidates(directory)) {
            if (refreshLogo && Files.isDirectory(path)) continue;
            try {
                OriginalResources.Snapshot snapshot = target.read(path);
                if (!target.accepts(snapshot.sha256())) continue;
                return () -> prepare(snapshot);
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    @Override
    public DownloadQueue.Prepared dropped(DownloadQueue.DroppedFile file) throws IOException {
        // An unaccepted drop is rejected before anything is copied; the copy is then verified
        // against the hash the drop reported.
        if (!target.accepts(file.sha256())) return null;
        return stage(
                file.sha256(),
                temp -> Files.copy(file.path(), temp, StandardCopyOption.REPLACE_EXISTING));
    }

    @Override
    public DownloadQueue.Prepared download(URI uri, DownloadQueue.Progress progress)
            throws IOException {
        return prepareDownload(uri, file -> CurseForgeDownload.fetch(uri, file, progress));
    }

    /**
     * Package-private so the fetch step can be supplied directly; a URI not listed in `expected`
     * throws before any file is created.
     */
    DownloadQueue.Prepared prepareDownload(URI uri, Fetch fetch) throws IOException {
        String hash = expected.get(uri);
        if (hash == null) throw new IOException("No SHA-256 declared for this source");
        return stage(hash, fetch);
    }

    private DownloadQueue.Prepared stage(String expectedHash, Fetch fetch)
            throws IOException {
        Files.createDirectories(directory);
        // Created inside the resource directory with a ".part" suffix.
        Path temporary = Files.createTempFile(directory, ".tc4-download-", ".part");
        try {
            fetch.write(temporary);
            OriginalResources.Snapshot snapshot = target.read(temporary);
            if (!expectedHash.equals(snapshot.sha256())) {
                throw new IOException("SHA-256 mismatch · " + target.name());
            }
            // `apply` stores from the temporary file, which `close` deletes, so the caller applies
            // first and closes afterwards.
            return new DownloadQueue.Prepared() {
                @Override
                public String apply() throws IOException {
                    return OriginalArchiveTask.this.prepare(snapshot);
                }

                @Override
                public void close() throws IOException {
                    Files.deleteIfExists(temporary);
                }
            };
        } catch (IOException | RuntimeException e) {
            Files.deleteIfExists(temporary);
            throw e;
        }
    }

    private String prepare(OriginalResources.Snapshot snapshot) throws IOException {
        // Only non-directory snapshots are stored; a snapshot that is already a directory is left
        // as it is. The returned message is empty in both cases.
        if (!Files.isDirectory(snapshot.file())) {
            ProcessedOriginalResources.store(game, target, snapshot);
        }
        return "";
    }

    @FunctionalInterface
    interface Fetch {
        void write(Path destination) throws IOException;
    }
}
