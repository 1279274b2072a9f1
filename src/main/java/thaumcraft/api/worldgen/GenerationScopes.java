/*
 * Wraps a feature placement so registered listeners see when it begins and ends, and whether it
 * placed anything. place calls begin on a snapshot of listeners in registration order, runs the
 * body, then calls end in reverse order.
 */
package thaumcraft.api.worldgen;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.WorldGenLevel;

public final class GenerationScopes {
	public interface Listener {
		void begin(WorldGenLevel level, BlockPos origin, ResourceLocation feature);

		void end(boolean placed);
	}

	private static final CopyOnWriteArrayList<Listener> LISTENERS = new CopyOnWriteArrayList<>();

	public static void addListener(Listener listener) {
		// Adding the same listener again has no effect.
		LISTENERS.addIfAbsent(listener);
	}

	public static boolean place(WorldGenLevel level, BlockPos origin, ResourceLocation feature, BooleanSupplier body) {
		// With no listeners the body runs directly and nothing is notified.
		if (LISTENERS.isEmpty()) return body.getAsBoolean();
		// Because it's a snapshot, a listener added during placement can't be ended without having
		// begun.
		Listener[] snapshot = LISTENERS.toArray(Listener[]::new);
		boolean placed = false;
		int entered = 0;
		try {
			for (Listener listener : snapshot) {
				listener.begin(level, origin, feature);
				entered++;
			}
			// If a begin call or the body throws, placed stays false and only the listeners that
			// had already begun get end.
			return placed = body.getAsBoolean();
		} finally {
			// Close only the listeners that were entered, in reverse order
			while (entered > 0) snapshot[--entered].end(placed);
		}
	}

	private GenerationScopes() {
	}
}
