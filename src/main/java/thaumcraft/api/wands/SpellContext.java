package thaumcraft.api.wands;

import java.util.Objects;

/**
 * Spell enhancement state, made available to the running cast through a thread-local scope.
 */
public record SpellContext(double effectMultiplier, double overcharge, boolean isSelfCast,
		boolean isPassiveProgram) {
	public static final SpellContext DEFAULT = new SpellContext(1, 1, false, false);
	private static final ThreadLocal<SpellContext> ACTIVE = new ThreadLocal<>();

	/**
	 * Both values must be finite, with effectMultiplier at least 0 and overcharge at least 1.
	 * DEFAULT (1, 1) is the neutral state.
	 */
	public SpellContext {
		if (!Double.isFinite(effectMultiplier) || effectMultiplier < 0
				|| !Double.isFinite(overcharge) || overcharge < 1) {
			throw new IllegalArgumentException("Invalid spell multiplier");
		}
	}

	/** One potency level per 0.25 of effect multiplier above 1, capped at 5. */
	public int virtualPotency() {
		// For example, 1.6 gives floor(0.6 / 0.25) = 2. Anything at or below 1 gives 0, and 2.5 or
		// more gives 5.
		return (int) Math.min(5, Math.max(0, Math.floor((effectMultiplier - 1) / 0.25D)));
	}

	/** One enlarge level per factor of 4 in overcharge. */
	public int virtualEnlarge() {
		// Because overcharge is at least 1, the result is never negative. For example, 3.9 gives 0
		// and 4 gives 1.
		return (int) Math.floor(Math.log(overcharge) / Math.log(4));
	}

	public int overchargeTier() {
		return 0;
	}

	public static SpellContext current() {
		SpellContext value = ACTIVE.get();
		return value == null ? DEFAULT : value;
	}

	public static Scope open(SpellContext context) {
		return new Scope(Objects.requireNonNull(context));
	}

	/**
	 * Restores whatever context was active before it opened, so nested scopes unwind correctly.
	 * Close it on the thread that opened it. A second close does nothing.
	 */
	public static class Scope implements AutoCloseable {
		private final SpellContext previous = ACTIVE.get();
		private boolean closed;
		private Scope(SpellContext value) {
			ACTIVE.set(value);
		}

		@Override
		public void close() {
			if (closed) return;
			closed = true;
			if (previous == null) ACTIVE.remove();
			else ACTIVE.set(previous);
		}
	}
}
