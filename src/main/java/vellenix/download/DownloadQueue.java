/*
 * Runs a list of download tasks for the client start-up gate. Each Task wraps an Item and produces
 * Prepared results from a local check, a URI download or a dropped file, and the queue applies
 * them and tracks each Entry's State. All work runs in submission order on one daemon thread,
 * while action, snapshot, ready and close come from other threads and synchronize on the queue.
 * run records the current entry and thread so a skip can interrupt a fetch, and the applying flag
 * turns that off once a result starts being written.
 */
package vellenix.download;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client download queue behind the start-up gate. Every task is checked once when the queue is
 * made; downloads, drops and checks run only when the player asks for them, one at a time on a
 * single background thread. The queue object is the monitor for its state.
 */
public final class DownloadQueue {
    public enum Kind { RESOURCE, LOGO, OPTIONAL }

    /**
     * links are tried in order; manual are pages the player can open when every link fails; target
     * is where a file placed by hand is looked for; note, when given, is shown under the item.
     */
    public record Item(String id, String name, String detail, String target, Kind kind, List<URI> links,
                       List<ManualLink> manual, String note) {
        /**
         * Both lists are copied into immutable lists, so later changes to the caller's lists do
         * not reach the queue. A null list or element throws.
         */
        public Item { links = List.copyOf(links); manual = List.copyOf(manual); }

        public Item(String id, String name, String detail, String target, Kind kind, List<URI> links) {
            // The short form has no manual pages and no note. A null note is left out of the
            // snapshot.
            this(id, name, detail, target, kind, links, List.of(), null);
        }
    }

    /**
     * Reports from a download land in the entry's done and total, which snapshot shows.
     */
    @FunctionalInterface public interface Progress { void bytes(long done, long total); }

    /** A checked result waiting to be applied; closing it drops whatever apply did not take over. */
    @FunctionalInterface public interface Prepared extends AutoCloseable {
        /** Returns a warning, or an empty string. */
        String apply() throws IOException;

        /**
         * close does nothing by default. apply's try-with-resources still calls it after apply
         * returns, after apply fails or after a skip.
         */
        @Override default void close() throws IOException { }
    }

    /** A file the player dropped on the window, with the digests tasks compare. */
    public record DroppedFile(Path path, String sha256, String md5, long size) { }

    /**
     * A null Prepared means "not here": nothing local, nothing accepted. check() is what the queue
     * runs first and on the player's "check" action; by default it looks for the local copy.
     */
    public interface Task {
        Item item();

        Prepared download(URI uri, Progress progress) throws IOException;

        /**
         * By default there is no local copy, so the default check() gives MISSING.
         */
        default Prepared local() throws IOException { return null; }

        /**
         * By default every dropped file is refused, so drop moves on to the next open task.
         */
        default Prepared dropped(DroppedFile file) throws IOException { return null; }

        default Prepared check() throws IOException { return local(); }

        /** Tasks that only become known once this one has been applied. */
        default List<Task> followUp() { return List.of(); }
    }

    /**
     * Entries start as CHECKING. MISSING and FAILED are the only states that download, check and
     * drop act on, and only DONE and SKIPPED count toward ready.
     */
    public enum State { CHECKING, MISSING, WORKING, DONE, FAILED, SKIPPED }

    /**
     * Per-task mutable state, read and written only while the queue's monitor is held. A total of
     * -1 means the size is not known.
     */
    private static final class Entry {
        final Task task;
        final Item item;
        State state = State.CHECKING;
        String message = "";
        long done;
        long total = -1;

        Entry(Task task) { this.task = task; item = task.item(); }
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * A single thread keeps the jobs in order. As a daemon it does not keep the JVM alive at exit.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(run -> {
        Thread thread = new Thread(run, "Thaumcraft downloads");
        thread.setDaemon(true);
        return thread;
    });
    private String notice = "";
    /**
     * running and current name the job in progress so a skip can interrupt it. applying is true
     * from the moment a result starts being applied until run or drop clears it.
     */
    private Thread running;
    private Entry current;
    private boolean applying;
    private boolean closed;

    public DownloadQueue(List<Task> tasks) {
        for (Task task : tasks) entries.add(new Entry(task));
        // The initial checks are all queued here, so they run one after another ahead of any job a
        // later action adds.
        for (Entry entry : entries) worker.execute(() -> run(entry, Job.CHECK));
    }

    private enum Job { CHECK, DOWNLOAD }

    /**
     * Actions: "download", "check" and "skip" name an item id; "drop" names a file path that is
     * offered to every unfinished task. Unknown actions and ids do nothing.
     */
    public synchronized void action(String action, String id) {
        if (closed) return;
        switch (action) {
            case "download", "check" -> {
                for (Entry entry : entries) {
                    // Only MISSING or FAILED entries are restarted. A CHECKING or WORKING entry is
                    // left alone, so repeated clicks do not queue duplicate jobs.
                    if (!entry.item.id().equals(id) || (entry.state != State.MISSING && entry.state != State.FAILED)) continue;
                    // The entry is set to WORKING at once, so a second click before the job starts
                    // finds a state that cannot be restarted.
                    entry.state = State.WORKING;
                    entry.message = "";
                    Job job = action.equals("check") ? Job.CHECK : Job.DOWNLOAD;
                    worker.execute(() -> run(entry, job));
                }
            }
            case "skip" -> {
                for (Entry entry : entries) {
                    // A skip applies to every state but DONE. A job still queued for a skipped
                    // entry returns at once in run.
                    if (!entry.item.id().equals(id) || entry.state == State.DONE) continue;
                    entry.state = State.SKIPPED;
                    // A skipped task that is being fetched is stopped; its result is dropped.
                    if (entry == current && running != null && !applying) running.interrupt();
                }
            }
            case "drop" -> {
                // The old notice is cleared now, and drop sets a new one when it finishes on the
                // worker.
                notice = "";
                worker.execute(() -> drop(id));
            }
            default -> { }
        }
    }

    private void run(Entry entry, Job job) {
        synchronized (this) {
            // A job queued before a skip, a close or a finished result does nothing. A MISSING or
            // FAILED entry goes ahead.
            if (closed || entry.state == State.SKIPPED || entry.state == State.DONE) return;
            entry.state = State.WORKING;
            entry.done = 0;
            entry.total = -1;
            current = entry;
            running = Thread.currentThread();
        }
        // An interrupt meant for the previous job must not stop this one.
        Thread.interrupted();
        Outcome outcome = null;
        try {
            List<URI> links = entry.item.links();
            // A task with no links can only be checked, so a download request falls back to
            // check().
            if (job == Job.CHECK || links.isEmpty()) {
                outcome = apply(entry, entry.task.check());
            } else {
                // Each link is tried in order; the failures are kept so the player sees why every
                // one of them failed.
                ArrayList<String> failures = new ArrayList<>();
                for (URI link : links) {
                    // A skip interrupts this thread. The remaining links are then not tried, and
                    // the skipped state is kept in finally.
                    if (Thread.currentThread().isInterrupted()) break;
                    try {
                        Outcome tried = apply(entry, entry.task.download(link, (done, total) -> progress(entry, done, total)));
                        // MISSING here means the download returned no Prepared, so the next link
                        // is tried. A SKIPPED or DONE outcome ends the loop. If the first link
                        // returns nothing, the second throws and the third succeeds, the entry
                        // becomes DONE and the two earlier failures are not shown.
                        if (tried.state != State.MISSING) { outcome = tried; break; }
                        failures.add(link.getHost() + ": nothing received");
                    } catch (IOException | RuntimeException failure) {
                        failures.add(link.getHost() + ": " + describe(failure));
                    }
                }
                // Every link failed or returned nothing. Each host's reason goes on its own line,
                // so two failed links give two lines.
                if (outcome == null) outcome = new Outcome(State.FAILED, String.join("\n", failures));
            }
        } catch (IOException | RuntimeException failure) {
            outcome = new Outcome(State.FAILED, describe(failure));
        } finally {
            // This runs however the job ended. It clears the running markers so a later skip
            // cannot interrupt the next job, and a skipped entry keeps SKIPPED and its old
            // message.
            synchronized (this) {
                current = null;
                running = null;
                applying = false;
                if (entry.state != State.SKIPPED) {
                    // outcome is null only when something other than an IOException or
                    // RuntimeException escaped, such as an Error. The entry then becomes FAILED
                    // with an empty message while the throwable propagates.
                    entry.state = outcome == null ? State.FAILED : outcome.state;
                    entry.message = outcome == null ? "" : outcome.message;
                }
            }
        }
    }

    private record Outcome(State state, String message) { }

    /**
     * Applies a prepared result unless the task was skipped meanwhile; null leaves it missing.
     * Once applying has begun a skip no longer interrupts it, so no resource is left half written.
     */
    private Outcome apply(Entry entry, Prepared prepared) throws IOException {
        // A null from a task means nothing is there. The try-with-resources below closes the
        // Prepared however apply ends.
        if (prepared == null) return new Outcome(State.MISSING, "");
        try (prepared) {
            synchronized (this) {
                // The skip test and the setting of applying happen under one lock. A skip
                // therefore lands either before, when the result is dropped and closed, or after,
                // when it no longer interrupts.
                if (entry.state == State.SKIPPED || closed) return new Outcome(State.SKIPPED, "");
                applying = true;
            }
            // A null warning becomes an empty message.
            return new Outcome(State.DONE, Objects.toString(prepared.apply(), ""));
        }
    }

    /**
     * Synchronized so snapshot never pairs a done from one report with a total from another.
     */
    private synchronized void progress(Entry entry, long done, long total) {
        entry.done = done;
        entry.total = total;
    }

    private void drop(String name) {
        Path file;
        DroppedFile dropped;
        try {
            // Path.of can throw an unchecked InvalidPathException. That and a digest failure both
            // become the notice.
            file = Path.of(name);
            dropped = digest(file);
        } catch (IOException | RuntimeException failure) {
            synchronized (this) { notice = name + ": " + describe(failure); }
            return;
        }
        ArrayList<Entry> open = new ArrayList<>();
        synchronized (this) {
            // The open entries are copied under the monitor and offered outside it, so task code
            // in dropped() runs without holding the lock.
            for (Entry entry : entries) if (entry.state == State.MISSING || entry.state == State.FAILED) open.add(entry);
        }
        // The first unfinished task that accepts the file's digest takes it.
        for (Entry entry : open) {
            try {
                Prepared prepared = entry.task.dropped(dropped);
                if (prepared == null) continue;
                synchronized (this) {
                    // Checked again because the entry may have been skipped, closed or finished
                    // while dropped() ran. The unused Prepared is closed and the next entry is
                    // tried.
                    if (closed || entry.state == State.SKIPPED || entry.state == State.DONE) { prepared.close(); continue; }
                    entry.state = State.WORKING;
                }
                Outcome outcome = apply(entry, prepared);
                synchronized (this) {
                    // Cleared here because drop, unlike run, has no finally that resets applying.
                    applying = false;
                    if (entry.state != State.SKIPPED) { entry.state = outcome.state; entry.message = outcome.message; }
                    notice = file.getFileName() + " → " + entry.item.name();
                }
                // A file goes to at most one task, and later tasks that would accept it are never
                // offered it.
                return;
            } catch (IOException | RuntimeException failure) {
                synchronized (this) {
                    applying = false;
                    // Only an entry this drop put into WORKING is marked FAILED. If dropped()
                    // itself throws, the entry keeps its state, but the drop still ends with the
                    // error as the notice.
                    if (entry.state == State.WORKING) { entry.state = State.FAILED; entry.message = describe(failure); }
                    notice = file.getFileName() + ": " + describe(failure);
                }
                return;
            }
        }
        synchronized (this) {
            // Reached when no open task accepted the file, which includes the case where no task
            // was open.
            notice = file.getFileName() + ": SHA-256 " + dropped.sha256() + " matches no expected file";
        }
    }

    /**
     * Reads the file once and feeds both digests. Both are written as lower-case hex, alongside
     * the byte count.
     */
    static DroppedFile digest(Path file) throws IOException {
        if (!Files.isRegularFile(file)) throw new IOException("Not a file");
        try (InputStream input = Files.newInputStream(file)) {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16384];
            long size = 0;
            // size grows by each chunk's count in the loop update, so it ends as the total number
            // of bytes read.
            for (int count; (count = input.read(buffer)) != -1; size += count) {
                sha256.update(buffer, 0, count);
                md5.update(buffer, 0, count);
            }
            return new DroppedFile(file, HexFormat.of().formatHex(sha256.digest()), HexFormat.of().formatHex(md5.digest()), size);
        } catch (NoSuchAlgorithmException impossible) {
            // Every Java platform must provide SHA-256 and MD5.
            throw new AssertionError(impossible);
        }
    }

    private static String describe(Throwable failure) {
        // Falls back to the exception's toString when it has no message.
        return Objects.toString(failure.getMessage(), failure.toString());
    }

    /** Ready once every task is done or skipped. */
    public synchronized boolean ready() {
        // An empty queue is ready at once.
        for (Entry entry : entries) if (entry.state != State.DONE && entry.state != State.SKIPPED) return false;
        return true;
    }

    public synchronized boolean skipped(String id) {
        // True if any entry with this id is skipped. Like skip, this looks at every entry that
        // carries the id.
        for (Entry entry : entries) if (entry.item.id().equals(id) && entry.state == State.SKIPPED) return true;
        return false;
    }

    /** Stops the worker; a running download is interrupted and its result dropped. */
    public synchronized void close() {
        // shutdownNow interrupts the worker and discards queued jobs. closed makes action do
        // nothing and makes apply drop a result that has not begun.
        closed = true;
        worker.shutdownNow();
    }

    /**
     * The queue's state as JSON: {"ready", "notice", "items": [{"id", "name", "detail", "target",
     * "kind", "state", "message", "done", "total", "links": [...], "manual": [{"label", "url"}],
     * "note"}]}.
     */
    public synchronized String snapshot() {
        JsonObject root = new JsonObject();
        // ready() is called while the monitor is already held, which works because Java monitors
        // are reentrant.
        root.addProperty("ready", ready());
        root.addProperty("notice", notice);
        JsonArray items = new JsonArray();
        for (Entry entry : entries) {
            JsonObject item = new JsonObject();
            item.addProperty("id", entry.item.id());
            item.addProperty("name", entry.item.name());
            item.addProperty("detail", entry.item.detail());
            item.addProperty("target", entry.item.target());
            item.addProperty("kind", entry.item.kind().name());
            item.addProperty("state", entry.state.name());
            item.addProperty("message", entry.message);
            // total stays -1 until a progress report sets it, and is reset to -1 each time a job
            // starts.
            item.addProperty("done", entry.done);
            item.addProperty("total", entry.total);
            JsonArray links = new JsonArray();
            entry.item.links().forEach(link -> links.add(link.toString()));
            item.add("links", links);
            JsonArray manual = new JsonArray();
            for (ManualLink link : entry.item.manual()) {
                JsonObject page = new JsonObject();
                page.addProperty("label", link.label());
                page.addProperty("url", link.uri().toString());
                manual.add(page);
            }
            item.add("manual", manual);
            // When there is no note the property is left out, not written as null.
            if (entry.item.note() != null) item.addProperty("note", entry.item.note());
            items.add(item);
        }
        root.add("items", items);
        return root.toString();
    }
}
