/*
 * Holds an immutable, sorted set of JSON data files keyed "directory/namespace:path", with each
 * value re-serialized to compact JSON and fingerprinted with a SHA-256 hex hash. Every key is
 * checked against a fixed directory list and a strict ID pattern. The static helpers support
 * syncing against a manifest of key-to-hash pairs: missing lists what must be fetched,
 * transferBytes caps a download, and merge rebuilds a set only when every expected hash matches.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Closed inventory of exact namespaced Thaumcraft data files. */
public class AspectDataSet {
	public static final List<String> DIRECTORIES = List.of(
			"item_aspects", "item_bonus_aspects", "legacy_item_mappings", "potion_aspects", "recipe_aspect_inputs", "crafting_aspect_inputs",
			"aspect_editor", "aspect_overrides", "aspect_source_packs", "block_scan_targets", "block_aspects",
			"entity_aspects", "entity_aspect_contributions");
	public static final int MAX_FILES = 4096;
	public static final int MAX_BYTES = 32 * 1024 * 1024;
	private final Map<String, String> files;
	private final Map<String, String> hashes;

	public AspectDataSet(Map<String, String> input) {
		if (input.size() > MAX_FILES) throw new IllegalArgumentException("Too many aspect resources");
		var content = new TreeMap<String, String>();
		var fingerprints = new TreeMap<String, String>();
		for (var e : input.entrySet()) {
			// Parsing and then printing normalizes formatting, so the stored text and its hash
			// depend on the JSON content rather than on whitespace. Malformed JSON throws here.
			validateKey(e.getKey()); var value = JsonParser.parseString(e.getValue()).toString();
			content.put(e.getKey(), value); fingerprints.put(e.getKey(), hash(value));
		}
		files = Collections.unmodifiableMap(content); hashes = Collections.unmodifiableMap(fingerprints);
	}

	public Map<String, String> files() { return files; }
	public Map<String, String> hashes() { return hashes; }

	public static long transferBytes(Map<String, String> selected) {
		long bytes = 0;
		// Counts UTF-8 bytes, not characters, and throws as soon as the running total passes
		// 33,554,432. A total of exactly that many bytes is accepted.
		for (var value : selected.values()) { bytes += value.getBytes(StandardCharsets.UTF_8).length; if (bytes > MAX_BYTES) throw new IllegalArgumentException("Thaumcraft aspect download exceeds 32 MiB"); }
		return bytes;
	}
	/**
	 * Re-parses the stored text on each call and returns a fresh map keyed by ID alone. For
	 * example, "item_aspects/minecraft:stone" appears under "minecraft:stone" when name is
	 * "item_aspects".
	 */
	public Map<String, JsonElement> directory(String name) {
		var result = new TreeMap<String, JsonElement>();
		var prefix = name + "/";
		files.forEach((key, value) -> { if (key.startsWith(prefix)) result.put(key.substring(prefix.length()), JsonParser.parseString(value)); });
		return result;
	}
	public Map<String, String> select(Collection<String> keys) {
		var result = new TreeMap<String, String>();
		for (var key : keys) { if (!files.containsKey(key)) throw new IllegalArgumentException("Unknown aspect resource"); result.put(key, files.get(key)); }
		return result;
	}
	/**
	 * A key is listed when the local map lacks it or when the hash of its local text differs from
	 * the expected hash, so local text must already be normalized to match.
	 */
	public static List<String> missing(Map<String, String> expected, Map<String, String> local) { return expected.entrySet().stream().filter(e -> !local.containsKey(e.getKey()) || !hash(local.get(e.getKey())).equals(e.getValue())).map(Map.Entry::getKey).toList(); }
	public static AspectDataSet merge(Map<String, String> expected, Map<String, String> local, Map<String, String> changed) {
		var result = new TreeMap<String, String>();
		for (var e : expected.entrySet()) {
			// Changed content takes precedence over local content. Keys that are not in expected
			// are dropped from the result.
			validateKey(e.getKey()); var value = changed.getOrDefault(e.getKey(), local.get(e.getKey()));
			if (value == null || !hash(value).equals(e.getValue())) throw new IllegalArgumentException("Aspect resource hash mismatch: " + e.getKey());
			result.put(e.getKey(), value);
		}
		return new AspectDataSet(result);
	}
	public static void validateKey(String key) {
		int slash = key.indexOf('/');
		// The key must start with one of the listed directories followed by a slash.
		if (slash < 0 || !DIRECTORIES.contains(key.substring(0, slash))) throw new IllegalArgumentException("Invalid aspect directory");
		var id = key.substring(slash + 1);
		// Requires a lowercase namespace, a colon and a path. "minecraft:stone" passes, while
		// "Minecraft:stone" fails.
		if (!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) throw new IllegalArgumentException("Invalid aspect resource ID");
		var path = id.substring(id.indexOf(':') + 1);
		// The -1 split keeps trailing empty segments, so "a:x/", "a:x//y", "a:./y" and "a:../y"
		// are all rejected.
		if (path.startsWith("/") || Arrays.stream(path.split("/", -1)).anyMatch(s -> s.isEmpty() || s.equals(".") || s.equals(".."))) throw new IllegalArgumentException("Invalid aspect resource path");
	}
	public static String hash(String text) {
		// Every Java platform must provide SHA-256, so the checked exception is rethrown
		// unchecked.
		try { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))); }
		catch (NoSuchAlgorithmException error) { throw new IllegalStateException(error); }
	}
}
