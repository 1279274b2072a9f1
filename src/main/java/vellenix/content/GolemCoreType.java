/*
 * Lists the golem cores, each with two flags: whether the golem screen takes filter samples for
 * it, and whether those samples are matched as items. Saved bytes map back to cores by ordinal
 * through fromLegacy.
 */
package vellenix.content;

/**
 * The tasks a golem core gives. Saves store the ordinal as the "Core" byte, -1 for no core.
 * hasInventory cores take filter samples in the golem screen; canSort cores match them as items,
 * so the sorting options (toggles 5 to 7) apply to them.
 */
public enum GolemCoreType {
	/**
	 * Saves hold the ordinal, so reordering or inserting constants changes which core an existing
	 * save loads as.
	 */
	FILL(true, true), EMPTY(true, true), GATHER(true, true), HARVEST(false, false), GUARD(false, false), LIQUID(true, false),
	ESSENTIA(true, false), LUMBER(false, false), USE(true, true), BUTCHER(false, false), SORTING(true, true);

	public final boolean hasInventory, canSort;

	GolemCoreType(boolean hasInventory, boolean canSort) {
		this.hasInventory = hasInventory;
		this.canSort = canSort;
	}

	/** Null for -1 and for any other byte that names no core. */
	public static GolemCoreType fromLegacy(byte value) {
		// The range test turns away negative bytes as well as bytes past the last core: with
		// eleven cores, 11 gives null just as -1 does.
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
