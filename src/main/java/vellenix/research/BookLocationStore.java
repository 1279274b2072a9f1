/*
 * Stores, per world name, a research book view position (category, x, y, zoom) and a first-meet
 * flag in one JSON object file. Every public method re-reads the whole file through read(), which
 * turns a missing file, unparsable text or a non-object root into an empty object. The mutators
 * then rewrite the whole object through write(). Reads swallow runtime errors from malformed
 * entries and report empty or false. save keeps an existing seenFirstMeet flag, and
 * markSeenFirstMeet keeps the entry's other fields.
 */
package vellenix.research;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

public class BookLocationStore {
    private final Path file;

    public BookLocationStore(Path file) {
        this.file = file;
    }

    private JsonObject read() throws IOException {
        // A missing file or a directory reads as empty, so the first write creates the file from
        // scratch.
        if (!Files.isRegularFile(file)) return new JsonObject();
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file));
            // Valid JSON that is not an object, such as an array, is treated as empty, and the
            // next write replaces it.
            return root.isJsonObject() ? root.getAsJsonObject() : new JsonObject();
        } catch (JsonParseException ignored) {
            return new JsonObject();
        }
    }

    public Optional<ResearchBookNavigation.Location> load(String world) throws IOException {
        try {
            // A world entry that is not an object makes getAsJsonObject throw, which the catch
            // below turns into empty.
            JsonObject entry = read().getAsJsonObject(world);
            if (entry == null || !entry.has("category") || !entry.has("x") || !entry.has("y")) return Optional.empty();
            // Zoom is optional and defaults to 1.0; a non-numeric zoom throws and yields empty.
            double zoom = entry.has("zoom") && entry.get("zoom").isJsonPrimitive() ? ResearchBookNavigation.snapZoom(entry.get("zoom").getAsDouble()) : 1.0;
            var location = new ResearchBookNavigation.Location(entry.get("category").getAsString(), entry.get("x").getAsDouble(), entry.get("y").getAsDouble(), zoom);
            // The same rule as save: NaN or infinite coordinates, or a zoom of zero or less after
            // snapping, count as no saved location.
            return Double.isFinite(location.x()) && Double.isFinite(location.y()) && Double.isFinite(location.zoom()) && location.zoom() > 0 ? Optional.of(location) : Optional.empty();
        } catch (RuntimeException ignored) {
            return Optional.empty();
        }
    }

    public boolean hasSeenFirstMeet(String world) throws IOException {
        try {
            JsonObject entry = read().getAsJsonObject(world);
            // A value that cannot be read as a boolean throws, and the catch reports the flag as
            // not seen.
            return entry != null && entry.has("seenFirstMeet") && entry.get("seenFirstMeet").getAsBoolean();
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    public void markSeenFirstMeet(String world) throws IOException {
        JsonObject root = read();
        // The existing entry is reused so any saved category, x, y and zoom survive; a non-object
        // entry is replaced.
        JsonObject entry = root.has(world) && root.get(world).isJsonObject() ? root.getAsJsonObject(world) : new JsonObject();
        // Returns without writing when the flag is already true.
        if (entry.has("seenFirstMeet") && entry.get("seenFirstMeet").getAsBoolean()) return;
        entry.addProperty("seenFirstMeet", true);
        root.add(world, entry);
        write(root);
    }

    public void save(String world, ResearchBookNavigation.Location location) throws IOException {
        // An invalid location is silently dropped and the file is left untouched.
        if (!Double.isFinite(location.x()) || !Double.isFinite(location.y()) || !Double.isFinite(location.zoom()) || location.zoom() <= 0) return;
        JsonObject root = read();
        // The old entry is kept only to carry the flag over; the new entry is built fresh, so any
        // other old fields are discarded.
        JsonObject existing = root.has(world) && root.get(world).isJsonObject() ? root.getAsJsonObject(world) : null; JsonObject entry = new JsonObject();
        entry.addProperty("category", location.category());
        entry.addProperty("x", location.x());
        entry.addProperty("y", location.y());
        entry.addProperty("zoom", ResearchBookNavigation.snapZoom(location.zoom()));
        if (existing != null && existing.has("seenFirstMeet") && existing.get("seenFirstMeet").isJsonPrimitive()) entry.add("seenFirstMeet", existing.get("seenFirstMeet"));
        root.add(world, entry);
        write(root);
    }

    private void write(JsonObject root) throws IOException {
        // Creates missing parent directories so the first save succeeds.
        Files.createDirectories(file.getParent());
        // The temporary file sits in the target directory, so a failed write leaves the previous
        // file as it was.
        Path temporary = Files.createTempFile(file.getParent(), "book-location-", ".tmp");
        try {
            Files.writeString(temporary, new GsonBuilder().setPrettyPrinting().create().toJson(root));
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move nothing is left here, so this only removes a leftover when
            // writing or moving failed.
            Files.deleteIfExists(temporary);
        }
    }
}
