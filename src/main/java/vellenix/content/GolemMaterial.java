/*
 * Lists each body material's base stats as one constant, and fromLegacy maps a saved byte back to
 * a constant. Because the byte is the ordinal, the constants must keep their order; reordering or
 * inserting one would change what old saves load as.
 */
package vellenix.content;

/**
 * The golem body materials. Saves store the ordinal (the TC4 "GolemType" byte), and the stats are
 * what GolemApi.Material.legacy hands to configurations without a custom material.
 */
public enum GolemMaterial {
	STRAW(10, 0, 0.38F, false, 1, 4, 80, 0, false),
	WOOD(20, 6, 0.30F, false, 1, 16, 80, 0, false),
	TALLOW(20, 4, 0.32F, true, 2, 12, 60, 0, false),
	CLAY(25, 10, 0.28F, true, 1, 24, 80, 1, true),
	FLESH(15, 4, 0.32F, false, 2, 8, 20, 0, false),
	STONE(30, 14, 0.25F, true, 1, 32, 100, 1, true),
	IRON(40, 18, 0.25F, true, 1, 48, 100, 2, true),
	THAUMIUM(50, 20, 0.30F, true, 2, 64, 60, 2, true);

	public final int health, armor;
	public final float speed;
	public final boolean fireResistant;
	public final int upgrades, carry, regenerationDelay, strength;
	public final boolean sinks;

	GolemMaterial(int health, int armor, float speed, boolean fireResistant, int upgrades, int carry, int regenerationDelay, int strength, boolean sinks) {
		this.health = health; this.armor = armor; this.speed = speed; this.fireResistant = fireResistant; this.upgrades = upgrades;
		this.carry = carry; this.regenerationDelay = regenerationDelay; this.strength = strength; this.sinks = sinks;
	}

	/** A byte outside the known materials, as from a damaged save, loads as straw rather than failing the golem. */
	public static GolemMaterial fromLegacy(byte value) {
		// Negative bytes and bytes past THAUMIUM (7) both fall back to straw. Example: byte 3
		// loads CLAY, byte 9 loads STRAW.
		return value >= 0 && value < values().length ? values()[value] : STRAW;
	}
}
