/*
 * Builds the list of original-resource download tasks that have no usable local copy.
 * `beforeResourceFinders` runs discovery on a background thread at most once per process and pumps
 * GLFW events every 50 ms until it ends. `pending` runs discovery itself when no list exists yet.
 * `discover` makes one archive task per grouped target, applies any local copy at once, keeps only
 * tasks with nothing local, then lets localization loading add its own tasks. A failure is
 * recorded in `discoveryError` and reported to `ResourceLoadingState`, and the tasks gathered
 * before it are still published.
 */
package vellenix.resources;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraftforge.fml.loading.FMLPaths;

import org.lwjgl.glfw.GLFW;

import vellenix.download.DownloadPreferences;
import vellenix.download.DownloadQueue;

public final class OriginalDownloadBootstrap {
    /**
     * Null until a discovery finishes; afterwards an immutable list.
     */
    private static List<DownloadQueue.Task> pending;
    private static String discoveryError;
    private static final AtomicBoolean attempted = new AtomicBoolean();

    /**
     * Synchronized with `discover`, so a caller waits for a running discovery instead of starting
     * a second one.
     */
    public static synchronized List<DownloadQueue.Task> pending() {
        if (pending == null) discover();
        return pending;
    }

    public static synchronized String discoveryError() {
        return discoveryError;
    }

    public static void beforeResourceFinders() {
        // Only the first caller proceeds; later calls return at once, even while the first is
        // still waiting.
        if (!attempted.compareAndSet(false, true)) return;
        CompletableFuture<Void> scan = CompletableFuture.runAsync(OriginalDownloadBootstrap::discover);
        // Keep the window responsive while discovery runs in the background.
        while (!scan.isDone()) {
            try {
                // Times out every 50 ms, and each timeout polls window events.
                scan.get(50, TimeUnit.MILLISECONDS);
            } catch (TimeoutException waiting) {
                GLFW.glfwPollEvents();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Interrupted during local resource discovery", e);
            } catch (ExecutionException e) {
                throw new IllegalStateException("Cannot discover resources", e.getCause());
            }
        }
        scan.join();
    }

    public static synchronized void discover() {
        Path game = FMLPaths.GAMEDIR.get().toAbsolutePath().normalize();
        ArrayList<DownloadQueue.Task> missing = new ArrayList<>();
        // Cleared on every run so a new discovery does not report a stale error.
        discoveryError = null;
        try {
            boolean chinese = DownloadPreferences.chinese(game);
            List<OriginalResourceDownloads.Target> targets = OriginalDownloadTargets.installed();
            Set<String> owners = LegacyModLogo.primarySourceOwners();
            HashSet<String> logos = new HashSet<>();
            for (OriginalResourceDownloads.Target target : targets) {
                // Collects the directory names of targets whose owner is a primary logo source; a
                // matching task is created with logo checking on.
                if (owners.contains(target.owner())) {
                    logos.add(
                            ProcessedOriginalResources.directoryName(
                                    target.legacyModId(), target.minecraftVersion()));
                }
            }
            for (OriginalResourceDownloads.Target target : OriginalResourceDownloads.grouped(targets)) {
                addIfMissing(
                        missing,
                        new OriginalArchiveTask(
                                game,
                                target,
                                logos.contains(
                                        ProcessedOriginalResources.directoryName(
                                                target.legacyModId(),
                                                target.minecraftVersion())),
                                chinese));
            }
            LegacyLocalizationLoading.collect(game, missing, chinese);
        } catch (Exception e) {
            // Falls back to the exception's `toString` when it has no message.
            discoveryError = Objects.toString(e.getMessage(), e.toString());
            ResourceLoadingState.failure(discoveryError);
        }
        pending = List.copyOf(missing);
    }

    static void addIfMissing(List<DownloadQueue.Task> missing, DownloadQueue.Task task)
            throws IOException {
        // A task with a local copy is applied here and its `Prepared` closed afterwards; only
        // tasks with no local copy are queued.
        try (DownloadQueue.Prepared local = task.local()) {
            if (local == null) missing.add(task);
            else local.apply();
        }
    }
}
