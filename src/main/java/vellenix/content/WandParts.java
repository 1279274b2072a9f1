/*
 * Loads the wand cap and rod definitions from the addon definitions, checks every value, and keeps
 * each kind in its own registry keyed by tag. Each registry is filled when its class is first
 * initialised, and the named constants are then looked up from it. Several helpers read a wand's
 * NBT tag to pick its rod and cap, falling back to wood and iron. Capacity combines the rod's
 * adjusted capacity with the sceptre flag through WandVis.
 */
package vellenix.content;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import vellenix.data.AddonDefinitions;

import thaumcraft.api.wands.WandAttributes;

public class WandParts {
	/** The wand's caps; definitions come from the {@code wand_caps} addon definitions. */
	public static class Cap {
		/**
		 * Static initialisers run in source order, so this field must stay above the static block
		 * below; otherwise require would read a null map while resolving the constants.
		 */
		private static final Map<String, Cap> REGISTRY = load();

		private static Map<String, Cap> load() {
			LinkedHashMap<String, Cap> loaded = new LinkedHashMap<>();
			for (JsonElement element : AddonDefinitions.load("wand_caps")) {
				Cap cap = new Cap(element.getAsJsonObject());
				// putIfAbsent returns the earlier entry for a repeated tag, so a second definition
				// with the same tag fails loading instead of replacing the first.
				if (loaded.putIfAbsent(cap.tag, cap) != null) throw new IllegalArgumentException("Duplicate Cap: " + cap.tag);
			}
			// The LinkedHashMap keeps definition order, so values() lists caps in the order the
			// definitions were loaded.
			return Collections.unmodifiableMap(loaded);
		}

		/** Required Cap id; throws when it is not registered. */
		public static Cap require(String tag) {
			Cap cap = REGISTRY.get(tag);
			if (cap == null) throw new IllegalArgumentException("Unknown Cap: " + tag);
			return cap;
		}

		public static Cap[] values() {
			// Virtual caps are left out here, but require and WandParts.cap still find them by
			// tag.
			return REGISTRY.values().stream().filter(cap -> !cap.virtual).toArray(Cap[]::new);
		}

		public static final Cap IRON, GOLD, THAUMIUM, VOID, COPPER, SILVER;

		static {
			// Each named cap must be defined; a missing one throws inside the static initialiser,
			// so the Cap class fails to initialise.
			IRON = require("iron");
			GOLD = require("gold");
			THAUMIUM = require("thaumium");
			VOID = require("void");
			COPPER = require("copper");
			SILVER = require("silver");
		}

		public final String tag;
		public final String item;
		public final int metadata;
		public final int craftCost;
		private final String texture;
		public final boolean virtual;	//Virtual caps are left out of values().
		public final float cost;		//Blanket vis cost multiplier.
		private final String research;
		private final Map<String, Float> aspectCosts;

		public String texture() { return texture; }

		public static Cap decode(JsonObject json) {
			return new Cap(json);
		}

		private Cap(JsonObject json) {
			virtual = bool(json, "virtual");
			tag = id(json);
			item = string(json, "item", null);
			metadata = integer(json, "metadata", -1);
			craftCost = integer(json, "craftCost", 1);
			// cost has no fallback, so every cap definition must supply it.
			cost = json.get("cost").getAsFloat();
			texture = WandParts.texture(json);
			research = string(json, "research", "");
			LinkedHashMap<String, Float> values = new LinkedHashMap<>();
			if (json.has("aspectCosts")) json.getAsJsonObject("aspectCosts").entrySet().forEach(entry ->
				values.put(entry.getKey(), entry.getValue().getAsFloat()));
			aspectCosts = Map.copyOf(values);
			// Accepted ranges are a craftCost of 0 to 10000, a finite non-negative blanket cost,
			// and finite non-negative aspect costs; a NaN fails the isFinite check.
			if (craftCost < 0 || craftCost > 10000 || !Float.isFinite(cost) || cost < 0.0F
				|| values.values().stream().anyMatch(aspect -> !Float.isFinite(aspect) || aspect < 0.0F))
				throw new IllegalArgumentException("Invalid cap cost " + tag);
		}

		/** The per-aspect cost overrides the blanket cost; WandAttributes has the final say. */
		public float cost(String aspect) {
			// For example, with aspectCosts {"ignis": 0.8} and cost 1.1, cost("ignis") passes 0.8
			// and cost("aqua") passes 1.1 to WandAttributes.cost.
			return WandAttributes.cost(tag, aspect, aspectCosts.getOrDefault(aspect, cost));
		}

		public String research() { return research; }
	}

	/** The wand's rod; definitions come from the {@code wand_rods} addon definitions. */
	public static class Rod {
		private static final Map<String, Rod> REGISTRY = load();

		private static Map<String, Rod> load() {
			LinkedHashMap<String, Rod> loaded = new LinkedHashMap<>();
			for (JsonElement element : AddonDefinitions.load("wand_rods")) {
				Rod rod = new Rod(element.getAsJsonObject());
				// As with caps, a repeated rod tag throws rather than overriding.
				if (loaded.putIfAbsent(rod.tag, rod) != null) throw new IllegalArgumentException("Duplicate Rod: " + rod.tag);
			}
			return Collections.unmodifiableMap(loaded);
		}

		/** Required Rod id; throws when it is not registered. */
		public static Rod require(String tag) {
			Rod rod = REGISTRY.get(tag);
			if (rod == null) throw new IllegalArgumentException("Unknown Rod: " + tag);
			return rod;
		}

		public static Rod[] values() {
			return REGISTRY.values().stream().filter(rod -> !rod.virtual).toArray(Rod[]::new);
		}

		public static final Rod WOOD, GREATWOOD, OBSIDIAN, BLAZE, ICE, QUARTZ, BONE, REED, SILVERWOOD;
		public static final Rod GREATWOOD_STAFF, OBSIDIAN_STAFF, BLAZE_STAFF;
		public static final Rod ICE_STAFF, QUARTZ_STAFF, BONE_STAFF, REED_STAFF, SILVERWOOD_STAFF, PRIMAL_STAFF;

		static {
			WOOD = require("wood");
			GREATWOOD = require("greatwood");
			OBSIDIAN = require("obsidian");
			BLAZE = require("blaze");
			ICE = require("ice");
			QUARTZ = require("quartz");
			BONE = require("bone");
			REED = require("reed");
			SILVERWOOD = require("silverwood");
			GREATWOOD_STAFF = require("greatwood_staff");
			OBSIDIAN_STAFF = require("obsidian_staff");
			BLAZE_STAFF = require("blaze_staff");
			ICE_STAFF = require("ice_staff");
			QUARTZ_STAFF = require("quartz_staff");
			BONE_STAFF = require("bone_staff");
			REED_STAFF = require("reed_staff");
			SILVERWOOD_STAFF = require("silverwood_staff");
			PRIMAL_STAFF = require("primal_staff");
		}

		public final String tag;
		public final String item;
		public final int metadata;
		public final int craftCost;
		private final String texture;
		public final boolean virtual;		//Virtual rods are left out of values() and hold no vis.
		public final int capacity;
		public final String regenerates;
		public final boolean rechargeable;
		public final boolean regenerateAll;
		public final int regenerationInterval;
		private final String research;
		private final boolean staff;
		private final boolean runes;
		private final boolean glowing;

		/** Parses a rod definition. */
		public static Rod decode(JsonObject json) {
			return new Rod(json);
		}

		private Rod(JsonObject json) {
			virtual = bool(json, "virtual");
			tag = id(json);
			item = string(json, "item", null);
			metadata = integer(json, "metadata", -1);
			craftCost = integer(json, "craftCost", 1);
			capacity = json.get("capacity").getAsInt();
			texture = WandParts.texture(json);
			// Unlike caps, whose default is an empty string, the rod research key defaults to
			// "ROD_" plus the tag, so tag "ice" gives "ROD_ice".
			research = string(json, "research", "ROD_" + tag);
			// An explicit JSON null counts the same as an absent key and leaves regenerates null.
			regenerates = json.has("regenerates") && !json.get("regenerates").isJsonNull() ? json.get("regenerates").getAsString() : null;
			// rechargeable defaults to true when absent, so a virtual rod must set it to false
			// explicitly or the virtual check below throws.
			rechargeable = !json.has("rechargeable") || json.get("rechargeable").getAsBoolean();
			staff = bool(json, "staff");
			runes = bool(json, "runes");
			glowing = bool(json, "glowing");
			regenerateAll = bool(json, "regenerateAll");
			// Defaults to 200 when absent; the check that follows rejects 0 and negative values.
			regenerationInterval = integer(json, "regenerationInterval", 200);
			if (regenerationInterval < 1)
				throw new IllegalArgumentException("Invalid regeneration interval " + tag);
			// A virtual rod may have no item, no capacity, no staff form and no regeneration.
			if (virtual && (capacity != 0 || rechargeable || item != null || staff || regenerateAll || regenerates != null))
				throw new IllegalArgumentException("Invalid virtual rod " + tag);
			// Together with the virtual check, virtual rods end up with capacity exactly 0, and
			// real rods need a capacity of at least 1 and at most 14316557.
			if (capacity < (virtual ? 0 : 1) || capacity > 14316557 || craftCost < 0 || craftCost > 10000)
				throw new IllegalArgumentException("Invalid rod " + tag);
		}

		public String research() { return research; }
		public boolean staff() { return staff; }
		public boolean runes() { return runes; }
		public boolean glowing() { return glowing; }
		/** The rod's capacity as adjusted by WandAttributes; 0 for virtual rods. */
		public int capacity() { return virtual ? 0 : WandAttributes.capacity(tag, capacity); }
	}

	private WandParts() {}
	private static String id(JsonObject json) {
		String tag = json.get("tag").getAsString();
		// The parse result is discarded; the call only makes a malformed tag throw while the
		// definition is loading.
		ResourceLocation.parse(tag);
		return tag;
	}
	private static String texture(JsonObject json) {
		String location = json.get("texture").getAsString();
		// Texture locations are checked the same way as tags.
		ResourceLocation.parse(location);
		return location;
	}
	private static int integer(JsonObject json, String key, int fallback) {
		return json.has(key) ? json.get(key).getAsInt() : fallback;
	}
	private static String string(JsonObject json, String key, String fallback) {
		return json.has(key) ? json.get(key).getAsString() : fallback;
	}
	private static boolean bool(JsonObject json, String key) {
		// An absent key reads as false.
		return json.has(key) && json.get(key).getAsBoolean();
	}
	/** The wand's rod, or the wood rod when missing or unknown. */
	public static Rod rod(CompoundTag tag) {
		// A null tag or an unregistered rod string gives WOOD; virtual rods are in the registry,
		// so they are returned as they are.
		return tag == null ? Rod.WOOD : Rod.REGISTRY.getOrDefault(tag.m_128461_("rod"), Rod.WOOD);
	}
	public static Cap cap(CompoundTag tag) {
		// Caps fall back to IRON in the same way.
		return tag == null ? Cap.IRON : Cap.REGISTRY.getOrDefault(tag.m_128461_("cap"), Cap.IRON);
	}
	/**
	 * Only whether the tag has a sceptre entry matters; its value is not read.
	 */
	public static boolean sceptre(CompoundTag tag) { return tag != null && tag.m_128441_("sceptre"); }
	/** The wand's vis capacity from its rod, adjusted for sceptres. */
	public static int capacity(CompoundTag tag) { return WandVis.capacity(rod(tag).capacity(), sceptre(tag)); }
}
