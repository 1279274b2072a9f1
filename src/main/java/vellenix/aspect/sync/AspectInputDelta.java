/*
 * Builds and reads the aspect data payload that stands in for a full file transfer. of runs where
 * the server's AspectDataSet lives: it picks the files the bundled copy lacks or has differently,
 * checks their size, and adds the full hash manifest and the encoded settings under the two
 * reserved keys. apply rebuilds the full set on the receiving side: it parses the manifest, strips
 * both reserved keys from a copy of the delta, and lets AspectDataSet.merge join sent and bundled
 * text.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the server sends in place of all its aspect data. Every client bundles the same mod files
 * (BundledAspectData), so the server sends only the files whose bundled copy is missing or
 * differs, plus the hash manifest of every file it computes with and its inference settings.
 * Entries: MANIFEST ({key: sha256}), SETTINGS (InferenceSettings.encode), and each sent file under
 * its own key. Neither fixed name holds a '/', so neither can clash with a file key.
 */
public final class AspectInputDelta {
    public static final String MANIFEST = "manifest";
    public static final String SETTINGS = "inference_settings";

    private AspectInputDelta() {}

    /** Throws when the files to send exceed AspectDataSet's 32 MiB download cap. */
    public static Map<String, String> of(AspectDataSet server, Map<String, String> bundled, InferenceSettings settings) {
        // The TreeMap copy is sorted and mutable, so the reserved entries can be added after the
        // file entries.
        var delta = new TreeMap<>(server.select(AspectDataSet.missing(server.hashes(), bundled)));
        // Its result is not used; it is called for the size check alone, and it runs before the
        // manifest and settings go in, so only file text counts toward the cap.
        AspectDataSet.transferBytes(delta);
        var manifest = new JsonObject();
        // Lists every server file, sent or not, so the receiver knows which bundled files to keep.
        server.hashes().forEach(manifest::addProperty);
        delta.put(MANIFEST, manifest.toString());
        delta.put(SETTINGS, settings.encode());
        return delta;
    }

    /**
     * The server's whole file set: each manifest entry from the delta if sent, else from the
     * bundled copy. Bundled files the manifest does not name are dropped. A file whose text does
     * not hash as the manifest says, or a sent file the manifest does not name, throws.
     */
    public static Map<String, String> apply(Map<String, String> bundled, Map<String, String> delta) {
        var text = delta.get(MANIFEST);
        if (text == null) throw new IllegalArgumentException("Missing aspect manifest");
        var manifest = new TreeMap<String, String>();
        JsonParser.parseString(text).getAsJsonObject().entrySet().forEach(entry -> manifest.put(entry.getKey(), entry.getValue().getAsString()));
        // The file count is capped before any file is checked or merged.
        if (manifest.size() > AspectDataSet.MAX_FILES) throw new IllegalArgumentException("Too many aspect resources");
        // A copy, so removing the reserved keys never changes the caller's map.
        var changed = new HashMap<>(delta);
        changed.remove(MANIFEST);
        changed.remove(SETTINGS);
        changed.keySet().forEach(key -> { if (!manifest.containsKey(key)) throw new IllegalArgumentException("Unexpected aspect resource: " + key); });
        return AspectDataSet.merge(manifest, bundled, changed).files();
    }
}
