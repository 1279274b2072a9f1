/*
 * Lets registered transforms adjust a configured weight for a region. Entries stay sorted by
 * priority and then by id. apply runs every entry for the region in that order, passing each one
 * the previous result, and clamps the final value to 0..10000.
 */
package thaumcraft.api.worldgen;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntUnaryOperator;

import net.minecraft.resources.ResourceLocation;

public final class RegionWeights {
	private record Entry(ResourceLocation id, int priority, ResourceLocation region, IntUnaryOperator transform) {
	}

	private static final List<Entry> ENTRIES = new CopyOnWriteArrayList<>();

	public static synchronized void register(ResourceLocation id, int priority, ResourceLocation region, IntUnaryOperator transform) {
		// Ids must be unique across all regions. Sorting after each add keeps apply's order the
		// same whatever order entries were registered in.
		if (ENTRIES.stream().anyMatch(entry -> entry.id.equals(id))) throw new IllegalArgumentException("Duplicate region weight " + id);
		ENTRIES.add(new Entry(id, priority, region, transform));
		ENTRIES.sort(Comparator.comparingInt(Entry::priority).thenComparing(Entry::id));
	}

	public static int apply(ResourceLocation region, int configured) {
		int value = configured;
		for (Entry entry : ENTRIES) if (entry.region.equals(region)) value = entry.transform.applyAsInt(value);
		// Only the final value is clamped. For example, 8000 doubled to 16000 and then reduced by
		// 7000 gives 9000, not 3000.
		return Math.max(0, Math.min(10000, value));
	}

	private RegionWeights() {
	}
}
