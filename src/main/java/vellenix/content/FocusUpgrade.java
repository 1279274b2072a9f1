/*
 * A registry of focus upgrades built once, in the static initialiser, from the focus_upgrades
 * addon rows. Each row becomes an immutable FocusUpgrade, stored by key in load order and by id in
 * numeric order. Lookups go by key (require, savedId) or by id (byId), and offered() lets data
 * rows name the foci and ranks they attach to. The named constants are resolved only after both
 * maps are filled, so they depend on the order of the declarations.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.data.AddonDefinitions;

/**
 * A focus upgrade from the {@code focus_upgrades} addon definitions. Bundled upgrades carry fixed
 * numeric ids; addon upgrades may not, and are numbered after the highest bundled id in load order
 * (bundled first, then by key), so their ids can change when addons change. That is why stacks
 * save the key beside the id.
 */
public final class FocusUpgrade {
	/** Must stay above the constants below: require() reads it during class initialisation. */
	private static final Map<String, FocusUpgrade> BY_KEY = new LinkedHashMap<>();
	/**
	 * The TreeMap keeps ids sorted, though only single lookups by id read it here.
	 */
	private static final Map<Integer, FocusUpgrade> BY_ID = new TreeMap<>();

	static {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement element : AddonDefinitions.load("focus_upgrades")) rows.add(element.getAsJsonObject());
		// Automatic ids start one past the highest explicit id. Explicit ids 3 and 7 give the
		// first unnumbered row 8 and the next one 9; with no explicit ids at all, numbering starts
		// at 0.
		int next = rows.stream().filter(row -> row.has("id")).mapToInt(row -> row.get("id").getAsInt()).max().orElse(-1) + 1;
		for (JsonObject row : rows) {
			// Automatic ids follow row order, so reordering or adding unnumbered rows renumbers
			// the ones after them.
			FocusUpgrade upgrade = new FocusUpgrade(row, row.has("id") ? row.get("id").getAsInt() : next++);
			// A repeated key or id aborts loading, and with it class initialisation.
			if (BY_KEY.putIfAbsent(upgrade.key, upgrade) != null) throw new IllegalArgumentException("Duplicate focus upgrade " + upgrade.key);
			if (BY_ID.putIfAbsent(upgrade.id, upgrade) != null) throw new IllegalArgumentException("Duplicate focus upgrade id " + upgrade.id);
		}
	}

	/** Each of these keys must be defined, or class initialisation throws. */
	public static final FocusUpgrade POTENCY = require("potency"), FRUGAL = require("frugal"), ENLARGE = require("enlarge"),
			CHAIN_LIGHTNING = require("chain_lightning"), EARTH_SHOCK = require("earth_shock");

	public final String key;
	/** Saved as a short in the focus's "upgrade" list, so it stays within 0..32767. */
	public final int id;
	/** Aspect tags the focal manipulator charges for this upgrade. */
	public final List<String> aspects;
	private final String name;
	private final List<String> foci;
	private final List<Integer> ranks;

	private FocusUpgrade(JsonObject row, int id) {
		// Every row must have a key; when it is missing, get returns null and the call throws.
		key = row.get("key").getAsString();
		// Parsed only to reject a malformed key; the string is kept as given.
		ResourceLocation.parse(key);
		// A generated id of 32768 would throw here, which keeps every id storable as a short.
		if (id < 0 || id > Short.MAX_VALUE) throw new IllegalArgumentException("Invalid focus upgrade id " + key);
		this.id = id;
		aspects = strings(row, "aspects");
		// Without a name, a translation key is built from the key with ':' turned into '.'; for
		// example, mod:spark becomes focus.upgrade.mod.spark.name.
		name = row.has("name") ? row.get("name").getAsString() : "focus.upgrade." + key.replace(':', '.') + ".name";
		foci = strings(row, "foci");
		List<Integer> values = new ArrayList<>();
		if (row.has("ranks")) row.getAsJsonArray("ranks").forEach(rank -> values.add(rank.getAsInt()));
		// List.copyOf makes ranks, foci and aspects unmodifiable, so the public aspects list
		// cannot be changed through this object.
		ranks = List.copyOf(values);
	}

	private static List<String> strings(JsonObject row, String field) {
		List<String> values = new ArrayList<>();
		if (row.has(field)) row.getAsJsonArray(field).forEach(value -> values.add(value.getAsString()));
		return List.copyOf(values);
	}

	public String nameKey() { return name; }

	/**
	 * Whether the upgrade offers itself to this focus at this rank. Only rows naming foci and ranks
	 * do; the bundled upgrades are offered by the foci themselves.
	 */
	public boolean offered(ItemStack focus, int rank) {
		ResourceLocation item = ForgeRegistries.ITEMS.getKey(focus.m_41720_());
		// A focus item missing from the registry never matches, and neither does a row with empty
		// foci or ranks.
		return item != null && foci.contains(item.toString()) && ranks.contains(rank);
	}

	/** Throws when the key is not defined. */
	public static FocusUpgrade require(String key) {
		FocusUpgrade upgrade = BY_KEY.get(key);
		if (upgrade == null) throw new IllegalArgumentException("Unknown focus upgrade: " + key);
		return upgrade;
	}

	public static Optional<FocusUpgrade> byId(int id) { return Optional.ofNullable(BY_ID.get(id)); }

	/** Every upgrade, bundled ones first. */
	public static FocusUpgrade[] values() { return BY_KEY.values().toArray(FocusUpgrade[]::new); }

	/**
	 * The upgrade id of one saved slot entry {"id": short, "key": string}. A saved key wins over the
	 * saved number, because addon ids move; a key that is no longer defined frees the slot (-1)
	 * rather than pointing at whichever upgrade now has its old number.
	 */
	public static int savedId(CompoundTag entry) {
		// An entry without a saved key uses its number as stored, and it is not checked against
		// BY_ID.
		if (!entry.m_128441_("key")) return entry.m_128448_("id");
		FocusUpgrade upgrade = BY_KEY.get(entry.m_128461_("key"));
		// For example, a key now loaded with id 12 returns 12 even if the entry saved 10.
		return upgrade == null ? -1 : upgrade.id;
	}

	@Override public String toString() { return key; }
}
