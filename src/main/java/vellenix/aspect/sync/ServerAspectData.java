/*
 * Keeps captured aspect JSON as text grouped by directory, and flattens it on demand into one
 * AspectDataSet keyed "directory/namespace:path". Both methods synchronize on the class, so a
 * reload replacing a directory and a reader building the snapshot never interleave, and capture
 * always invalidates the cached snapshot.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

/**
 * The server's authoritative copy of every loaded aspect data file, as the client download, the
 * explanations and the exports read it.
 */
public class ServerAspectData {
	/**
	 * Directory to "namespace:path" to compact JSON text. Text, not the caller's JsonElements, so a
	 * caller changing its tree later cannot change what was captured.
	 */
	private static final Map<String, Map<String, String>> directories = new TreeMap<>();
	/**
	 * Built on demand and dropped by every capture. AspectDataSet is immutable, so every caller
	 * until the next capture shares one instance.
	 */
	private static AspectDataSet snapshot;

	/**
	 * Replaces the whole directory, so a file a reload no longer finds disappears from the
	 * snapshot. Keys are checked here, so a bad id fails the load that brought it rather than
	 * every later snapshot.
	 */
	public static synchronized void capture(String directory, Map<ResourceLocation, ? extends JsonElement> files) {
		var texts = new TreeMap<String, String>();
		// The key is checked in its final "directory/id" form, the same form snapshot() builds.
		files.forEach((id, json) -> { AspectDataSet.validateKey(directory + "/" + id); texts.put(id.toString(), json.toString()); });
		directories.put(directory, Collections.unmodifiableMap(texts));
		snapshot = null;
	}

	public static synchronized AspectDataSet snapshot() {
		if (snapshot == null) {
			var all = new TreeMap<String, String>();
			// Sorted maps make the flattened order independent of the order in which directories
			// were captured.
			directories.forEach((directory, texts) -> texts.forEach((id, text) -> all.put(directory + "/" + id, text)));
			snapshot = new AspectDataSet(all);
		}
		return snapshot;
	}

	private ServerAspectData() {}
}
