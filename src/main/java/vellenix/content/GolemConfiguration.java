/*
 * Holds one golem's build: material, optional core, upgrade slots, letter decorations, eight
 * toggle bits, container-choice order and addon extension data, and derives its stats from these.
 * Stat getters combine properties(), upgrade counts, decorations and server multipliers, so an
 * extension with a custom material changes every stat. save writes all parts to one compound tag.
 * load rebuilds in a fixed order: the constructor sizes slots from the legacy material,
 * loadExtension may widen them for a custom material, and only then are saved slot values copied
 * in.
 */
package vellenix.content;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.config.TCConfig;

import thaumcraft.api.golems.GolemApi;

public class GolemConfiguration {
	private GolemMaterial material;
	private CompoundTag addonData = new CompoundTag();
	private ResourceLocation customMaterial, customTask;
	private BlockState blockAppearance;
	/**
	 * Returns a copy of the sub-tag stored under the id's string form, so editing the result never
	 * changes the stored data.
	 */
	public CompoundTag addonData(ResourceLocation id) { return addonData.m_128469_(id.toString()).m_6426_(); }
	/**
	 * Works on a copy and assigns it only after the size check, so an over-limit value throws and
	 * leaves the previous data untouched; an empty value removes the entry.
	 */
	public void addonData(ResourceLocation id, CompoundTag value) { var copy = addonData.m_6426_(); if (value.m_128456_()) copy.m_128473_(id.toString()); else copy.m_128365_(id.toString(), value.m_6426_()); if (copy.m_263179_() > 65_536) throw new IllegalArgumentException("Golem addon data exceeds 64 KiB"); addonData = copy; }
	public ResourceLocation customMaterial() { return customMaterial; }
	public ResourceLocation customTask() { return customTask; }
	public boolean hasTask() { return core != null || customTask != null; }
	public BlockState blockAppearance() { return blockAppearance; }
	/**
	 * An unknown custom material id falls back to the legacy material, as does having none.
	 */
	public GolemApi.Material properties() { return customMaterial == null ? GolemApi.Material.legacy(material) : GolemApi.material(customMaterial).orElseGet(() -> GolemApi.Material.legacy(material)); }
	/**
	 * Slots only grow: with 4 slots and a new size of 6, slots 4 and 5 are added as empty; with a
	 * new size of 3, all 4 stay, and counting and installing read only the first 3.
	 */
	public void extension(ResourceLocation material, ResourceLocation task, BlockState appearance) { customMaterial = material; customTask = task; blockAppearance = appearance; int size = properties().upgrades() + (advanced ? 1 : 0); int old = upgrades.length; upgrades = Arrays.copyOf(upgrades, Math.max(old, size)); if (size > old) Arrays.fill(upgrades, old, size, DISPLAY_NONE); }
	public void saveExtension(CompoundTag tag) { if (!addonData.m_128456_()) tag.m_128365_("AddonData", addonData.m_6426_()); if (customMaterial != null) tag.m_128359_("AddonMaterial", customMaterial.toString()); if (customTask != null) tag.m_128359_("AddonTask", customTask.toString()); if (blockAppearance != null) tag.m_128365_("BlockAppearance", NbtUtils.m_129202_(blockAppearance)); }
	/**
	 * Oversized stored addon data is dropped to empty instead of failing the load.
	 */
	public void loadExtension(CompoundTag tag) { addonData = tag.m_128469_("AddonData").m_6426_(); if (addonData.m_263179_() > 65_536) addonData = new CompoundTag(); extension(optionalId(tag, "AddonMaterial"), optionalId(tag, "AddonTask"), tag.m_128441_("BlockAppearance") ? NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("BlockAppearance")) : null); }
	/**
	 * Returns null for a missing or non-string key, a blank string, an unparsable id or one with a
	 * blank path.
	 */
	private static ResourceLocation optionalId(CompoundTag tag, String key) { if (!tag.m_128425_(key, Tag.TAG_STRING)) return null; String value = tag.m_128461_(key); if (value.isBlank()) return null; ResourceLocation id = ResourceLocation.m_135820_(value); return id == null || id.m_135815_().isBlank() ? null : id; }
	/**
	 * Marks an empty upgrade slot; installed values are 0 to 5.
	 */
	private static final byte DISPLAY_NONE = -1;
	private String decorations = "";
	private byte toggles;
	public enum ContainerOrder { DEFAULT, NEAREST, RANDOM, ROUND_ROBIN; public String key() { return name().toLowerCase(Locale.ROOT); } }
	private ContainerOrder containerOrder = ContainerOrder.DEFAULT;
	private BlockPos lastContainer, randomContainer;
	private boolean axisAligned;
	public ContainerOrder containerOrder() { return containerOrder; }
	/**
	 * Clears both remembered containers so the new order starts fresh.
	 */
	public void cycleContainerOrder() { containerOrder = ContainerOrder.values()[(containerOrder.ordinal() + 1) % ContainerOrder.values().length]; lastContainer = null; randomContainer = null; }
	/**
	 * Records the container for round-robin and drops the sticky random pick so the next RANDOM
	 * call picks again.
	 */
	public void transferredAt(BlockPos pos) { lastContainer = pos.m_7949_(); randomContainer = null; }
	/**
	 * Returns a bound container position that is also in eligible, or null when none is. Bindings
	 * are the host's marker positions in the golem's current dimension, deduplicated and kept in
	 * marker order.
	 */
	BlockPos chooseContainer(GolemWorkHost host, Collection<BlockPos> eligible) {
		if (eligible.isEmpty()) return null;
		List<BlockPos> bindings = host.markers().inDimension(host.mob().m_9236_().m_46472_().m_135782_()).stream().map(GolemMarker::pos).distinct().toList();
		List<BlockPos> candidates = bindings.stream().filter(eligible::contains).toList();
		if (candidates.isEmpty()) return null;
		return switch (containerOrder) {
			case DEFAULT -> candidates.get(0);
			// Compares squared distance from the golem to each block's centre.
			case NEAREST -> candidates.stream().min(Comparator.comparingDouble(pos -> host.mob().m_20238_(pos.m_252807_()))).orElseThrow();
			case RANDOM -> {
				// The random pick is kept across calls while it stays a candidate, so the golem
				// returns to one container until a transfer or order change clears it.
				if (randomContainer == null || !candidates.contains(randomContainer)) randomContainer = candidates.get(host.mob().m_217043_().m_188503_(candidates.size()));
				yield randomContainer;
			}
			case ROUND_ROBIN -> {
				// Next bound container after the last one used, wrapping around
				int last = lastContainer == null ? -1 : bindings.indexOf(lastContainer);
				BlockPos next = null;
				// With bindings A, B, C and last container B (index 1), i=1 tries C, i=2 wraps to
				// A, i=3 to B; a last container no longer bound gives -1 and starts at A. Because
				// candidates is non-empty, some binding is eligible and next is never null here.
				for (int i = 1; i <= bindings.size(); i++) {
					var pos = bindings.get((last + i) % bindings.size());
					if (eligible.contains(pos)) { next = pos; break; }
				}
				yield next;
			}
		};
	}
	/**
	 * Only the order key and the round-robin position are written; the random pick is not kept.
	 */
	public void saveContainerOrder(CompoundTag tag) { tag.m_128359_("ContainerOrder", containerOrder.key()); if (lastContainer != null) tag.m_128356_("LastContainer", lastContainer.m_121878_()); }
	public boolean axisAligned() { return axisAligned; }
	public void axisAligned(boolean value) { axisAligned = value; }
	private GolemCoreType core;
	private byte[] upgrades;
	private final boolean advanced;
	public GolemConfiguration(GolemMaterial material, boolean advanced) {
		this.material = material; this.advanced = advanced;
		// One extra slot for advanced golems; every slot starts empty.
		upgrades = new byte[material.upgrades + (advanced ? 1 : 0)];
		Arrays.fill(upgrades, DISPLAY_NONE);
	}
	public GolemMaterial material() {
		return material;
	}
	public boolean advanced() {
		return advanced;
	}
	public GolemCoreType core() {
		return core;
	}
	public boolean installCore(GolemCoreType value) {
		// A second core is refused until removeCore clears the first.
		if (this.core != null || value == null) return false;
		this.core = value;
		return true;
	}
	public void removeCore() {
		this.core = null;
	}
	public byte[] upgrades() {
		return upgrades.clone();
	}
	public int displayedUpgrade(int slot) {
		// Out-of-range slots read as empty (-1).
		return slot < 0 || slot >= upgrades.length ? -1 : upgrades[slot];
	}
	public int upgrades(int type) {
		int count = 0;
		// Counts only within the current material's slot limit, so slots kept from a larger
		// earlier size are ignored.
		for (int i = 0; i < Math.min(upgrades.length, properties().upgrades() + (advanced ? 1 : 0)); i++) if (upgrades[i] == type) count++;
		return count;
	}
	public boolean installUpgrade(int type) {
		// Accepts types 0 to 5, at most two of each, placed into the first empty slot within the
		// limit; false if none is free.
		if (type < 0 || type > 5 || upgrades(type) >= 2) return false;
		for (int i = 0; i < Math.min(upgrades.length, properties().upgrades() + (advanced ? 1 : 0)); i++) {
			if (displayedUpgrade(i) == DISPLAY_NONE) { upgrades[i] = (byte)type; return true; }
		}
		return false;
	}
	public String decorations() {
		return decorations;
	}
	public boolean decorated(char type) {
		return decorations.indexOf(type) >= 0;
	}
	public boolean decorate(char type) {
		// Each letter may appear once, and the pairs F/H, G/V and B/P exclude each other: after F,
		// both F and H are refused.
		if (!"HGBFRVPM".contains(String.valueOf(type)) || decorated(type)) return false;
		for (String exclusive : new String[] { "FH", "GV", "BP" })
			if (exclusive.indexOf(type) >= 0 && (decorated(exclusive.charAt(0)) || decorated(exclusive.charAt(1)))) return false;
		decorations += type;
		return true;
	}
	public boolean toggle(int index) {
		// Index 0 maps to the highest bit (mask 0x80), index 7 to the lowest.
		return index >= 0 && index < 8 && (toggles & (1 << (7 - index))) != 0;
	}
	public void toggle(int index, boolean value) {
		if (index < 0 || index >= 8) return;
		int mask = 1 << (7 - index); toggles = (byte)(value ? toggles | mask : toggles & ~mask);
	}
	/**
	 * Each upgrade of type 1 adds the base carry clamped to 4..16: base 8 with two such upgrades
	 * gives 8 + 8*2 = 24.
	 */
	private int baseCarryLimit() { return properties().carry() + Math.min(16, Math.max(4, properties().carry())) * upgrades(1); }
	/**
	 * Scales by the server multiplier, caps at Integer.MAX_VALUE and floors at 1.
	 */
	private static int scaledCargo(double base) { return Math.max(1, (int)Math.min(Integer.MAX_VALUE, base * TCConfig.SERVER.golemCarryMultiplier.get())); }
	public int carryLimit() { return scaledCargo(baseCarryLimit()); }
	/**
	 * The square root is truncated before scaling: a base of 24 gives 4 * 1000 = 4000 before the
	 * multiplier.
	 */
	public int fluidCarryLimit() { return scaledCargo((int)Math.sqrt(baseCarryLimit()) * 1000.0); }
	public int strength() { return properties().strength() + upgrades(1); }
	public int attackDamage() { return 2 + strength() + upgrades(1) + (decorated('M') ? 2 : 0); }
	public int maxHealth() { return properties().health() + (decorated('H') ? 5 : 0); }
	public int armor(int equipmentArmor) { return Math.min(20, equipmentArmor + properties().armor() + (decorated('V') ? 1 : 0) + (decorated('P') ? 4 : 0)); }
	public int regenerationDelay() { return decorated('F') ? (int)(properties().regenerationDelay() * 0.66f) : properties().regenerationDelay(); }
	public float range() {
		// Base 16 gives 17.6 with decoration G and then 21.12 if advanced; each bonus has a floor
		// of 1 and 2.
		float result = 16 + upgrades(3) * 4;
		if (decorated('G')) result += Math.max(result * 0.1f, 1);
		if (advanced) result += Math.max(result * 0.2f, 2);
		return result;
	}
	public float movementSpeed(boolean paused, boolean inactive, boolean inWater) {
		if (paused || inactive) return 0;
		// Factors multiply: base 0.3 with B (x1.1), P (x0.88) and two type 0 upgrades (x1.3) gives
		// about 0.3776 before advanced, water and server scaling.
		float speed = properties().speed() * (decorated('B') ? 1.1f : 1);
		if (decorated('P')) speed *= 0.88f;
		speed *= 1 + upgrades(0) * 0.15f;
		if (advanced) speed *= 1.1f;
		if (inWater && properties().sinks()) speed *= 2;
		return speed * TCConfig.SERVER.golemSpeedMultiplier.get().floatValue();
	}
	public void save(CompoundTag tag) {
		saveContainerOrder(tag);
		saveExtension(tag);
		tag.m_128344_("GolemType", (byte)material.ordinal());
		tag.m_128379_("advanced", advanced);
		// A missing core is stored as -1.
		tag.m_128344_("Core", (byte)(core == null ? -1 : core.ordinal()));
		tag.m_128359_("Decoration", decorations);
		tag.m_128382_("upgrades", upgrades);
		tag.m_128344_("toggles", toggles);
		tag.m_128379_("AxisAligned", axisAligned);
	}
	public static GolemConfiguration load(CompoundTag tag) {
		GolemConfiguration result = new GolemConfiguration(GolemMaterial.fromLegacy(tag.m_128445_("GolemType")), tag.m_128471_("advanced"));
		result.loadExtension(tag);
		// A missing Core key leaves the golem without a core.
		result.core = tag.m_128441_("Core") ? GolemCoreType.fromLegacy(tag.m_128445_("Core")) : null;
		result.decorations = tag.m_128461_("Decoration");
		result.toggles = tag.m_128445_("toggles");
		// An unknown or missing order key keeps DEFAULT.
		for (ContainerOrder order : ContainerOrder.values()) if (order.key().equals(tag.m_128461_("ContainerOrder"))) result.containerOrder = order;
		if (tag.m_128425_("LastContainer", Tag.TAG_LONG)) result.lastContainer = BlockPos.m_122022_(tag.m_128454_("LastContainer"));
		result.axisAligned = tag.m_128471_("AxisAligned");
		byte[] saved = tag.m_128463_("upgrades");
		// Only custom-material golems keep a saved slot array longer than the current one, capped
		// at 33 slots; the added slots start empty.
		if (result.customMaterial != null && saved.length > result.upgrades.length) { int old = result.upgrades.length; result.upgrades = Arrays.copyOf(result.upgrades, Math.min(33, saved.length)); Arrays.fill(result.upgrades, old, result.upgrades.length, DISPLAY_NONE); }
		// Saved values outside 0..5 become empty slots, and extra saved entries beyond the array
		// are dropped.
		for (int i = 0; i < Math.min(saved.length, result.upgrades.length); i++) result.upgrades[i] = saved[i] >= 0 && saved[i] <= 5 ? saved[i] : DISPLAY_NONE;
		return result;
	}
}
