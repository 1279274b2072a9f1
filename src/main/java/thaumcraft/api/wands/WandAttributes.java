/*
 * Reads wand_attributes rows through a data-pack table, checking each row as it is read. The
 * server's rows are folded into immutable capacity and cost maps, which lookups consult before
 * falling back to the caller's startup value. On the server, those maps are rebuilt lazily
 * whenever the table returns a different row map; on the client, lookups use whatever accept last
 * received, or nothing. refreshServer writes the JSON shape that accept parses, so the two must
 * stay in step.
 */
package thaumcraft.api.wands;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.TreeMap;

import net.minecraftforge.fml.util.thread.EffectiveSide;

import thaumcraft.api.data.PackDataTable;

/**
 * Per-world adjustments of wand parts from the data-pack table {@code wand_attributes}, which
 * replace the startup values of rods and caps. Rows are {"id", "rod": tag, "capacity": vis} or
 * {"id", "cap": tag, "cost": multiplier} with an optional "aspect": tag limiting the cost to one
 * aspect. Clients get the server's values with the research publication, not through the table.
 */
public final class WandAttributes {
	/**
	 * One table row: a rod row fills rod and capacity, a cap row fills cap, aspect and cost, and
	 * the unused fields stay null or 0.
	 */
	private record Row(String rod, int capacity, String cap, String aspect, float cost) {}

	/**
	 * The published values. {@code costs} is keyed by cap, then by aspect tag; the empty key holds
	 * the cap's blanket cost.
	 */
	private record Values(Map<String, Integer> capacities, Map<String, Map<String, Float>> costs) {
		static final Values NONE = new Values(Map.of(), Map.of());

		JsonObject json() {
			JsonObject json = new JsonObject();
			JsonObject rods = new JsonObject();
			capacities.forEach(rods::addProperty);
			JsonObject caps = new JsonObject();
			costs.forEach((cap, byAspect) -> {
				JsonObject values = new JsonObject();
				byAspect.forEach(values::addProperty);
				caps.add(cap, values);
			});
			json.add("rods", rods);
			json.add("caps", caps);
			return json;
		}

		/**
		 * Reads the shape json writes: a missing rods or caps object leaves that map empty, and
		 * each level is copied into an immutable map.
		 */
		static Values of(JsonObject json) {
			Map<String, Integer> capacities = new TreeMap<>();
			Map<String, Map<String, Float>> costs = new TreeMap<>();
			if (json.has("rods")) json.getAsJsonObject("rods").entrySet().forEach(entry -> capacities.put(entry.getKey(), entry.getValue().getAsInt()));
			if (json.has("caps")) json.getAsJsonObject("caps").entrySet().forEach(entry -> {
				Map<String, Float> byAspect = new TreeMap<>();
				entry.getValue().getAsJsonObject().entrySet().forEach(cost -> byAspect.put(cost.getKey(), cost.getValue().getAsFloat()));
				costs.put(entry.getKey(), Map.copyOf(byAspect));
			});
			return new Values(Map.copyOf(capacities), Map.copyOf(costs));
		}
	}

	/** Registered when the class loads, which must happen before the first data-pack reload. */
	private static final PackDataTable<Row> TABLE = PackDataTable.register("wand_attributes", false, WandAttributes::read);
	/**
	 * The row map the cached server values were built from, compared by reference to spot a
	 * reload.
	 */
	private static Map<String, Row> serverRows;
	private static Values server = Values.NONE;
	/**
	 * Volatile, so a lookup sees the values last set by accept or clearClient without taking a
	 * lock; null means none are held.
	 */
	private static volatile Values client;

	private WandAttributes() {}

	/** Loads the class, so that the table exists when data packs load. */
	public static void initialize() {}

	private static Row read(JsonObject row) {
		// Exactly one of rod and cap must be present; a row with both or with neither is rejected.
		if (row.has("rod") == row.has("cap")) throw new IllegalArgumentException("A row names either a rod or a cap");
		if (row.has("rod")) {
			int capacity = row.get("capacity").getAsInt();
			// Same bounds as the rod definitions.
			if (capacity < 1 || capacity > 14316557) throw new IllegalArgumentException("Invalid capacity " + capacity);
			return new Row(row.get("rod").getAsString(), capacity, null, null, 0);
		}
		float cost = row.get("cost").getAsFloat();
		if (!Float.isFinite(cost) || cost < 0) throw new IllegalArgumentException("Invalid cost " + cost);
		// A cap row without an aspect is stored under the empty key, which makes it the cap's
		// blanket cost.
		return new Row(null, 0, row.get("cap").getAsString(), row.has("aspect") ? row.get("aspect").getAsString() : "", cost);
	}

	/** Rebuilt whenever a reload has replaced the table's rows; later rows win. */
	private static synchronized Values server() {
		Map<String, Row> rows = TABLE.server();
		// The table returned the same row map as last time, so the cached values still hold and
		// nothing is rebuilt.
		if (rows == serverRows) return server;
		Map<String, Integer> capacities = new TreeMap<>();
		Map<String, Map<String, Float>> costs = new TreeMap<>();
		rows.values().forEach(row -> {
			// Rows are folded in the map's order, so a later row for the same rod, or for the same
			// cap and aspect, overwrites an earlier one.
			if (row.rod() != null) capacities.put(row.rod(), row.capacity());
			else costs.computeIfAbsent(row.cap(), ignored -> new TreeMap<>()).put(row.aspect(), row.cost());
		});
		Map<String, Map<String, Float>> frozen = new TreeMap<>();
		costs.forEach((cap, byAspect) -> frozen.put(cap, Map.copyOf(byAspect)));
		server = new Values(Map.copyOf(capacities), Map.copyOf(frozen));
		serverRows = rows;
		return server;
	}

	/** A client without published values keeps the startup ones. */
	private static Values current() {
		if (!EffectiveSide.get().isClient()) return server();
		Values values = client;
		return values == null ? Values.NONE : values;
	}

	/** The cost multiplier of a cap for one aspect: an aspect row, else a cap row, else the given one. */
	public static float cost(String cap, String aspect, float cost) {
		Map<String, Float> byAspect = current().costs().getOrDefault(cap, Map.of());
		// For example, with rows cap gold cost 0.9 and cap gold aspect ignis cost 0.5, gold costs
		// 0.5 for ignis and 0.9 for aer, while an unlisted cap keeps the given cost.
		return byAspect.getOrDefault(aspect, byAspect.getOrDefault("", cost));
	}

	/** A rod's capacity in vis: its row's, else the given one. */
	public static int capacity(String rod, int capacity) {
		return current().capacities().getOrDefault(rod, capacity);
	}

	/** The server's current values, as they are published to clients. */
	public static JsonObject refreshServer() {
		return server().json();
	}

	public static void accept(JsonObject json) {
		client = Values.of(json);
	}

	public static void clearClient() {
		client = null;
	}
}
