/*
 * Keeps the editor's aspect overrides as a data pack folder under a root directory, with one
 * editor.json per namespace whose rows are keyed by target plus optional NBT. Each edit, migration
 * or undo reads every row into an ordered map and records the old values of changed keys in a
 * history journal kept inside the pack. It then builds a complete new copy in a temporary sibling
 * directory and swaps it in by moves, keeping the old pack as a backup beside the root. After
 * change, the caller either calls finish to drop that backup or rollback to restore it. change,
 * finish and rollback are synchronized on the class, so they never overlap within one class
 * loader.
 */
package vellenix.aspect.editor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Stream;

import vellenix.aspect.TCAspects;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.ItemNbtPredicate;

public final class EditorWorldPack {
    public static final String NAME = "tc4_aspect_overrides";
    public static final String PACK_ID = "file/" + NAME;
    private static final String HISTORY = ".tc4_history.json";
    private static final int KEEP_HISTORY = 12;

    private EditorWorldPack() {}

    public static JsonObject set(String target, JsonObject nbt, Map<String,Integer> values) {
        JsonObject row = new JsonObject();
        row.addProperty("target", target);
        // NBT is copied only when it has at least one field, so an empty object yields the same
        // row and key as no NBT. The deep copy keeps later changes to the caller's object out of
        // the row.
        if (nbt != null && nbt.size() > 0) row.add("nbt", nbt.deepCopy());
        JsonObject amounts = new JsonObject();
        values.forEach(amounts::addProperty);
        row.add("set", amounts);
        return row;
    }

    public static String key(JsonObject row) {
        String target = row.get("target").getAsString();
        EditorDefinitions.validateKey(target);
        // Without NBT the key is the bare target; with NBT the canonical predicate text follows a
        // newline, so one target can hold several NBT variants.
        return !row.has("nbt") ? target
            : target + "\n" + new ItemNbtPredicate(row.getAsJsonObject("nbt")).canonical();
    }

    static void validateDraft(JsonObject row) {
        // The return value of AspectOverrides.parse is discarded, so this call matters only for
        // what that parse rejects.
        AspectOverrides.parse(row, 0, 0, NAME, "editor", 0, TCAspects.catalog(), AspectRegistryTargets::editor);
    }

    private static Path pack(Path root) {
        return root.toAbsolutePath().normalize().resolve(NAME);
    }

    private static Path backup(Path root) {
        // The backup sits beside the root directory rather than inside it, in the same parent
        // where temporary directories are created.
        return root.toAbsolutePath().normalize().resolveSibling(".tc4_aspect_editor_previous");
    }

    public static JsonArray rows(Path root) throws IOException {
        JsonArray result = new JsonArray();
        read(pack(root)).values().forEach(result::add);
        return result;
    }

    private static LinkedHashMap<String,JsonObject> read(Path pack) throws IOException {
        LinkedHashMap<String,JsonObject> values = new LinkedHashMap<>();
        Path data = pack.resolve("data");
        if (!Files.isDirectory(data)) return values;
        try (Stream<Path> dirs = Files.list(data)) {
            // Namespace folders are sorted, so the map order is stable: by namespace first, then
            // by entry order within each file.
            for (Path dir : dirs.sorted().toList()) {
                Path path = dir.resolve("aspect_overrides/editor.json");
                if (!Files.isRegularFile(path)) continue;
                JsonObject json = readObject(path);
                if (json.get("format").getAsInt() != 1) throw new IOException("Unsupported editor format: " + path);
                for (JsonElement value : json.getAsJsonArray("entries")) {
                    JsonObject row = value.getAsJsonObject();
                    // A key may appear only once across all namespace files; a second copy fails
                    // the whole read instead of one silently replacing the other.
                    if (values.putIfAbsent(key(row), row) != null) {
                        throw new IOException("Duplicate editor entry: " + key(row));
                    }
                }
            }
        }
        return values;
    }

    private static JsonObject readObject(Path p) throws IOException {
        try (BufferedReader r = Files.newBufferedReader(p)) { return JsonParser.parseReader(r).getAsJsonObject(); }
    }

    private static JsonObject journal(Path pack) throws IOException {
        Path file = pack.resolve(HISTORY);
        // A missing journal reads as revision 0 with no history, which is how a pack's first save
        // starts.
        if (Files.isRegularFile(file)) return readObject(file);
        JsonObject result = new JsonObject();
        result.addProperty("revision", 0);
        result.add("history", new JsonArray());
        return result;
    }

    public static EditorPackStore.Saved change(Path root, String label,
        Consumer<Map<String,JsonObject>> edit, boolean undo) throws IOException {
        return change(root, label, edit, undo, false);
    }

    static EditorPackStore.Saved migrate(Path root, String label, Map<String,JsonObject> incoming) throws IOException {
        // putIfAbsent keeps any row already in the pack. allowUnchanged lets the migration finish
        // even when every incoming key already exists.
        return change(root, label, rows -> incoming.forEach(rows::putIfAbsent), false, true);
    }

    private static synchronized EditorPackStore.Saved change(Path root, String label,
        Consumer<Map<String,JsonObject>> edit, boolean undo, boolean allowUnchanged) throws IOException {
        Files.createDirectories(root);
        Path dest = pack(root), previous = backup(root);
        // Refusing links here, and in copyTree, keeps the moves and deletes below inside real
        // local directories.
        if (Files.isSymbolicLink(dest) || Files.isSymbolicLink(previous))
            throw new IOException("Editor pack must be a local directory");
        // A pack missing while a backup exists means an earlier swap stopped between its two
        // moves, so the backup is moved back first.
        if (!Files.exists(dest) && Files.exists(previous)) move(previous, dest);
        if (Files.exists(previous)) {
            // A backup that remains means the last change was never finished or rolled back. It is
            // deleted only when it looks like a pack and the live pack has a journal; that makes
            // the earlier change permanent.
            if (!Files.isDirectory(previous)
                || !Files.isRegularFile(previous.resolve("pack.mcmeta"), LinkOption.NOFOLLOW_LINKS)
                || !Files.isRegularFile(dest.resolve(HISTORY), LinkOption.NOFOLLOW_LINKS))
                throw new IOException("Unrecognized editor backup at " + previous);
            deleteTemporary(previous);
        }
        LinkedHashMap<String,JsonObject> before = read(dest), next = new LinkedHashMap<>(before);
        JsonObject log = journal(dest); JsonArray history = log.getAsJsonArray("history"); JsonObject last;
        if (undo) {
            if (history.isEmpty()) throw new IOException("No editor change to undo");
            // Undo pops the newest batch and pushes nothing in its place, so undone changes cannot
            // be redone. JSON null in a batch means the key was absent, so that key is removed.
            last = history.remove(history.size() - 1).getAsJsonObject();
            last.getAsJsonObject("before").entrySet().forEach(e -> {
                if (e.getValue().isJsonNull()) next.remove(e.getKey());
                else next.put(e.getKey(), e.getValue().getAsJsonObject());
            });
        } else {
            edit.accept(next);
            // The limit is checked after the edit runs, so an edit that grows the map past 16384
            // rows fails before anything is written.
            if (next.size() > 16384) throw new IOException("Too many editor entries");
            // Each history batch records the previous value of every changed key (null if it was absent)
            JsonObject changed = new JsonObject();
            LinkedHashSet<String> keys = new LinkedHashSet<>(before.keySet()); keys.addAll(next.keySet());
            for (String key : keys) if (!Objects.equals(before.get(key), next.get(key)))
                changed.add(key, before.containsKey(key) ? before.get(key) : JsonNull.INSTANCE);
            if (changed.size() == 0) {
                if (!allowUnchanged) throw new IOException("No changes");
            } else {
                JsonObject batch = new JsonObject(); batch.addProperty("label", label); batch.add("before", changed);
                history.add(batch);
                while (history.size() > KEEP_HISTORY) history.remove(0);
            }
        }
        // The revision rises on every save, including undo and an unchanged migration. addExact
        // throws at the long limit rather than wrapping around.
        long revision = Math.addExact(log.get("revision").getAsLong(), 1L); log.addProperty("revision", revision);
        // The temporary directory is created next to the root, in the same parent as the backup.
        Path temp = Files.createTempDirectory(root.toAbsolutePath().normalize().getParent(), ".tc4_editor_new_");
        try {
            // Copying the live pack keeps pack.mcmeta and any files this class does not manage.
            // Only a first save writes a fresh pack.mcmeta.
            if (Files.isDirectory(dest)) copyTree(dest, temp);
            else {
                JsonObject meta = new JsonObject(); meta.addProperty("pack_format", 15);
                meta.addProperty("description", "Thaumcraft aspect overrides");
                JsonObject prefix = new JsonObject(); prefix.add("pack", meta);
                Files.writeString(temp.resolve("pack.mcmeta"), prefix.toString());
            }
            TreeMap<String,JsonArray> groups = new TreeMap<>(); TreeSet<String> namespaces = new TreeSet<>();
            // Namespaces from the old rows are written too. Otherwise a namespace whose last row
            // was removed would keep its copied editor.json and its stale entries; it is
            // overwritten with an empty entries array instead.
            before.values().forEach(old -> namespaces.add(namespace(old)));
            for (JsonObject row : next.values()) groups.computeIfAbsent(namespace(row), k -> new JsonArray()).add(row);
            namespaces.addAll(groups.keySet());
            for (String ns : namespaces) {
                Path file = temp.resolve("data").resolve(ns).resolve("aspect_overrides/editor.json");
                JsonObject value = new JsonObject();
                value.addProperty("format", 1); value.addProperty("priority", 0);
                value.add("entries", groups.getOrDefault(ns, new JsonArray()));
                Files.createDirectories(file.getParent()); Files.writeString(file, value.toString());
            }
            Files.writeString(temp.resolve(HISTORY), log.toString());
            // The old pack becomes the backup before the new copy takes its place. If the second
            // move fails, the backup is moved back, so the live path still holds the old pack.
            if (Files.exists(dest)) move(dest, previous);
            try { move(temp, dest); } catch (IOException failure) {
                if (Files.exists(previous)) move(previous, dest); throw failure;
            }
        } finally {
            // After a successful swap the temporary path no longer exists, so this only clears a
            // failed build.
            if (Files.exists(temp)) deleteTemporary(temp);
        }
        return new EditorPackStore.Saved(dest, PACK_ID, revision, label);
    }

    public static synchronized void finish(Path root) throws IOException {
        Path previous = backup(root);
        if (Files.exists(previous)) deleteTemporary(previous);
    }

    public static synchronized void rollback(Path root) throws IOException {
        Path dest = pack(root), previous = backup(root);
        if (!Files.isRegularFile(dest.resolve(HISTORY))) throw new IOException("Unrecognized editor transaction");
        // createTempDirectory only reserves a unique name. It is deleted at once so the move can
        // take it, because move refuses a path that already exists.
        Path failed = Files.createTempDirectory(dest.getParent().getParent(), ".tc4_editor_failed_");
        Files.delete(failed); move(dest, failed);
        // With no backup, as after the first save, the live pack is simply removed. If restoring
        // the backup fails, the moved-aside pack is put back.
        try { if (Files.exists(previous)) move(previous, dest); } catch (IOException error) {
            move(failed, dest); throw error;
        }
        deleteTemporary(failed);
    }

    private static String namespace(JsonObject row) {
        String target = row.get("target").getAsString(); EditorDefinitions.validateKey(target);
        // The split takes the text between the first and second colons. For example, "a:b:c"
        // yields "b". The dot names are rejected because they would resolve outside the data
        // folder.
        String ns = target.split(":", 3)[1];
        if (ns.equals(".") || ns.equals("..")) throw new IllegalArgumentException("Invalid namespace " + ns);
        return ns;
    }

    private static void copyTree(Path source, Path target) throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<>() {
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                if (attrs.isOther() || Files.isSymbolicLink(dir))
                    throw new IOException("Unsupported editor pack link: " + dir);
                Files.createDirectories(target.resolve(source.relativize(dir))); return FileVisitResult.CONTINUE;
            }
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if (!attrs.isRegularFile()) throw new IOException("Unsupported editor pack file: " + file);
                // Files.copy runs without REPLACE_EXISTING and the target tree is new, so any
                // clash fails instead of overwriting.
                Files.copy(file, target.resolve(source.relativize(file))); return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void deleteTemporary(Path dir) throws IOException {
        String name = dir.getFileName().toString();
        // Only the three transaction directory names can be deleted, so a wrong path such as the
        // live pack or the root is refused.
        if (!name.equals(".tc4_aspect_editor_previous") && !name.startsWith(".tc4_editor_new_")
            && !name.startsWith(".tc4_editor_failed_"))
            throw new IOException("Not an editor transaction directory");
        Files.walkFileTree(dir, new SimpleFileVisitor<>() {
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file); return FileVisitResult.CONTINUE;
            }
            public FileVisitResult postVisitDirectory(Path path, IOException error) throws IOException {
                // A directory is deleted only after its contents; an error from listing it is
                // rethrown instead of being skipped.
                if (error != null) throw error; Files.delete(path); return FileVisitResult.CONTINUE;
            }
        });
    }

    private static void move(Path from, Path to) throws IOException {
        // The atomic move is tried first. Where it is not supported, a plain move is used, which
        // may not happen as a single step.
        try { Files.move(from, to, StandardCopyOption.ATOMIC_MOVE); }
        catch (AtomicMoveNotSupportedException e) { Files.move(from, to); }
    }
}
