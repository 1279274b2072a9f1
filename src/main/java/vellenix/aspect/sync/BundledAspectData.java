/*
 * Locates aspect data JSON inside the data folder of every loaded mod file. all() scans each
 * namespace's known directories once, builds keys in the AspectDataSet format and caches an
 * immutable result, and a static initializer starts that scan on a background executor.
 * available() instead looks each manifest key up by path across mod files and keeps a hash-keyed
 * cache of exact matches. find() narrows that result to content whose hash equals the manifest's.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** Aspect data files bundled in the loaded mod files. */
public class BundledAspectData {
	private static volatile Map<String, String> all;
	private static final Map<String, String> bundledByHash = new ConcurrentHashMap<>();

	static { CompletableFuture.runAsync(BundledAspectData::all, Util.m_183991_()); }

	/**
	 * synchronized lets the background scan and the first caller share one scan, and the volatile
	 * field makes the cached result visible to later readers.
	 */
	public static synchronized Map<String, String> all() {
		if (all != null) return all;
		var found = new TreeMap<String, String>();
		for (IModFileInfo file : ModList.get().getModFiles()) {
			Path data = file.getFile().findResource("data");
			if (!Files.isDirectory(data)) continue;
			try (var namespaces = Files.list(data)) {
				for (Path namespace : namespaces.filter(Files::isDirectory).toList())
					for (var directory : AspectDataSet.DIRECTORIES) {
						Path root = namespace.resolve(directory);
						if (!Files.isDirectory(root)) continue;
						try (var paths = Files.walk(root)) {
							// Files are taken in sorted path order. For each one, the relative
							// path is given forward slashes and loses its 5-character ".json"
							// suffix, so data/foo/item_aspects/tools/pick.json becomes
							// "item_aspects/foo:tools/pick".
							for (Path path : paths.filter(Files::isRegularFile).filter(entry -> entry.toString().endsWith(".json")).sorted().toList()) {
								String relative = root.relativize(path).toString().replace('\\', '/');
								var key = directory + "/" + namespace.getFileName() + ":" + relative.substring(0, relative.length() - 5);
								// An invalid file name throws IllegalArgumentException, which the
								// IOException handler does not catch, so the whole scan stops.
								AspectDataSet.validateKey(key);
								// A later mod file with the same key replaces an earlier one.
								try (var reader = Files.newBufferedReader(path)) { found.put(key, JsonParser.parseReader(reader).toString()); }
							}
						}
					}
			} catch (IOException error) { throw new IllegalStateException("Cannot read bundled aspect definitions: " + file.getFile().getFileName(), error); }
		}
		all = Map.copyOf(found);
		return all;
	}

	public static Map<String, String> find(Map<String, String> manifest) {
		var local = available(manifest);
		// Drops the fallback copies that available keeps when no file matched the manifest hash.
		local.entrySet().removeIf(e -> !AspectDataSet.hash(e.getValue()).equals(manifest.get(e.getKey())));
		return local;
	}

	public static Map<String, String> available(Map<String, String> manifest) {
		var found = new HashMap<String, String>();
		for (var e : manifest.entrySet()) {
			AspectDataSet.validateKey(e.getKey());
			// The cache is keyed by hash, so identical content requested under any key is reused
			// without touching the mod files.
			var hit = bundledByHash.get(e.getValue());
			if (hit != null) { found.put(e.getKey(), hit); continue; }
			int slash = e.getKey().indexOf('/');
			var directory = e.getKey().substring(0, slash);
			var id = ResourceLocation.parse(e.getKey().substring(slash + 1));
			// Prefer a copy with exactly the manifest's hash; otherwise keep the first readable copy.
			for (IModFileInfo file : ModList.get().getModFiles()) {
				// Builds the path data/<namespace>/<directory>/<path>.json from the manifest key.
				Path path = file.getFile().findResource("data", id.m_135827_(), directory, id.m_135815_() + ".json");
				if (!Files.isRegularFile(path)) continue;
				try (var reader = Files.newBufferedReader(path)) {
					String json = JsonParser.parseReader(reader).toString();
					found.putIfAbsent(e.getKey(), json);
					if (AspectDataSet.hash(json).equals(e.getValue())) { found.put(e.getKey(), json); bundledByHash.put(e.getValue(), json); break; }
				} catch (IOException | RuntimeException ignored) { }
			}
		}
		return found;
	}
}
