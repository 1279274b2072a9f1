package vellenix.content;

/** The tasks a golem core gives. Saves store the ordinal as the "Core" byte, -1 for no core. */
public enum GolemCoreType {
	FILL, EMPTY, GATHER, HARVEST, GUARD, LIQUID, ESSENTIA, LUMBER, USE, BUTCHER, SORTING;

	/** Null for -1 and for any other byte that names no core. */
	public static GolemCoreType fromLegacy(byte value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
