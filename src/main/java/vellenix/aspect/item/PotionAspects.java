/*
 * Works out which aspects a potion-like item stack carries and maps legacy potion definitions onto
 * recipe keys. aspectForEffect turns one status effect into an aspect tag: first from a
 * runtime-editable table, then by keywords in the registry path, then by effect category.
 * resolveModern builds an amount set from the item kind, the base potion and each effect. key and
 * decorate read the data installed by the Reload listener, so both require a completed data-pack
 * load; stopped clears it again at server shutdown.
 */
package vellenix.aspect.item;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.sync.ServerAspectData;

/**
 * Stateless holder; the only state is the volatile loaded data and the effect-to-aspect table,
 * both static.
 */
public class PotionAspects {
	/**
	 * NBT int tag that can carry a stack's preserved legacy metadata value, read back in key.
	 */
	public static final String LEGACY_METADATA_TAG = "tc4_legacy_potion_metadata";

	/**
	 * Written only by Reload after every check passes and cleared by stopped. The field is
	 * volatile so the data-pack reload and the threads that read it see the same reference.
	 */
	private static volatile PotionAspectData data;
	/**
	 * The fixed entries are copied into a ConcurrentHashMap so registerEffectAspect can add or
	 * overwrite entries at runtime. Several effects share one tag, such as sano for both
	 * instant_health and regeneration.
	 */
	private static final Map<String, String> EFFECT_ASPECTS = new ConcurrentHashMap<>(Map.ofEntries(
			Map.entry("minecraft:speed", "motus"),
			Map.entry("minecraft:slowness", "vinculum"),
			Map.entry("minecraft:haste", "instrumentum"),
			Map.entry("minecraft:mining_fatigue", "vinculum"),
			Map.entry("minecraft:strength", "telum"),
			Map.entry("minecraft:instant_health", "sano"),
			Map.entry("minecraft:instant_damage", "mortuus"),
			Map.entry("minecraft:jump_boost", "volatus"),
			Map.entry("minecraft:nausea", "alienis"),
			Map.entry("minecraft:regeneration", "sano"),
			Map.entry("minecraft:resistance", "tutamen"),
			Map.entry("minecraft:water_breathing", "aer"),
			Map.entry("minecraft:invisibility", "sensus"),
			Map.entry("minecraft:blindness", "tenebrae"),
			Map.entry("minecraft:night_vision", "sensus"),
			Map.entry("minecraft:hunger", "fames"),
			Map.entry("minecraft:weakness", "mortuus"),
			Map.entry("minecraft:poison", "venenum"),
			Map.entry("minecraft:wither", "mortuus"),
			Map.entry("minecraft:health_boost", "victus"),
			Map.entry("minecraft:absorption", "tutamen"),
			Map.entry("minecraft:saturation", "fames"),
			Map.entry("minecraft:glowing", "lux"),
			Map.entry("minecraft:levitation", "volatus"),
			Map.entry("minecraft:luck", "lucrum"),
			Map.entry("minecraft:unluck", "perditio"),
			Map.entry("minecraft:slow_falling", "volatus"),
			Map.entry("minecraft:conduit_power", "aqua"),
			Map.entry("minecraft:dolphins_grace", "motus"),
			Map.entry("minecraft:bad_omen", "alienis"),
			Map.entry("minecraft:hero_of_the_village", "humanus"),
			Map.entry("minecraft:darkness", "tenebrae")
	));

	private PotionAspects() {}

	/**
	 * Null ids and null or empty tags are ignored silently, and a later call for the same id
	 * replaces the earlier tag.
	 */
	public static void registerEffectAspect(ResourceLocation effectId, String aspectTag) {
		if (effectId == null || aspectTag == null || aspectTag.isEmpty()) return;
		EFFECT_ASPECTS.put(effectId.toString(), aspectTag);
	}

	/**
	 * The table is checked first, so registered ids never reach the keyword guesses. An effect
	 * with no registry key skips straight to the category switch.
	 */
	public static String aspectForEffect(MobEffect effect) {
		ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
		if (id != null) {
			String known = EFFECT_ASPECTS.get(id.toString());
			if (known != null) return known;
			// Unknown effects are guessed from keywords in their registry path
			String path = id.m_135815_();
			// The checks run in order and the first match wins. For example, a path "ice_speed"
			// returns gelum, because the gelum line comes before the motus line.
			if (path.contains("fire") || path.contains("burn") || path.contains("flame") || path.contains("lava") || path.contains("ignite")) return "ignis";
			if (path.contains("frost") || path.contains("cold") || path.contains("freeze") || path.contains("chill") || path.contains("ice")) return "gelum";
			if (path.contains("water") || path.contains("swim") || path.contains("aqua") || path.contains("drown") || path.contains("breath")) return "aqua";
			if (path.contains("fly") || path.contains("flight") || path.contains("levit") || path.contains("wing") || path.contains("feather") || path.contains("gravity")) return "volatus";
			if (path.contains("speed") || path.contains("haste") || path.contains("swift") || path.contains("dash") || path.contains("step") || path.contains("reach")) return "motus";
			if (path.contains("slow") || path.contains("root") || path.contains("stun") || path.contains("bind") || path.contains("snare") || path.contains("paraly")) return "vinculum";
			if (path.contains("heal") || path.contains("regen") || path.contains("vital") || path.contains("cure") || path.contains("purif") || path.contains("life")) return "sano";
			if (path.contains("poison") || path.contains("venom") || path.contains("toxic") || path.contains("acid") || path.contains("corros")) return "venenum";
			if (path.contains("wither") || path.contains("death") || path.contains("bleed") || path.contains("necrotic") || path.contains("decay") || path.contains("blight")) return "mortuus";
			if (path.contains("strength") || path.contains("attack") || path.contains("damage") || path.contains("fury") || path.contains("rage") || path.contains("berserk") || path.contains("crit") || path.contains("sunder")) return "telum";
			if (path.contains("shield") || path.contains("armor") || path.contains("resist") || path.contains("guard") || path.contains("ward") || path.contains("absorb") || path.contains("protect") || path.contains("iron")) return "tutamen";
			if (path.contains("sight") || path.contains("vision") || path.contains("sense") || path.contains("invis") || path.contains("true_sight") || path.contains("scry")) return "sensus";
			if (path.contains("dark") || path.contains("blind") || path.contains("shadow") || path.contains("night") || path.contains("umbral")) return "tenebrae";
			if (path.contains("light") || path.contains("glow") || path.contains("radiant") || path.contains("sun") || path.contains("lumin")) return "lux";
			if (path.contains("mana") || path.contains("magic") || path.contains("arcane") || path.contains("spell") || path.contains("flux")) return "praecantatio";
			if (path.contains("luck") || path.contains("greed") || path.contains("wealth") || path.contains("xp") || path.contains("knowledge") || path.contains("insight")) return "lucrum";
			if (path.contains("soul") || path.contains("spirit") || path.contains("ghost") || path.contains("spectral")) return "spiritus";
			if (path.contains("ender") || path.contains("warp") || path.contains("void") || path.contains("portal") || path.contains("blink") || path.contains("teleport")) return "alienis";
			if (path.contains("hunger") || path.contains("satiat") || path.contains("feed") || path.contains("nourish") || path.contains("comfort")) return "fames";
			if (path.contains("lightning") || path.contains("shock") || path.contains("storm") || path.contains("charge") || path.contains("energy") || path.contains("power")) return "potentia";
			if (path.contains("taint") || path.contains("corrupt")) return "vitium";
			if (path.contains("mind") || path.contains("wisdom") || path.contains("scholar") || path.contains("comprehen")) return "cognitio";
			if (path.contains("mine") || path.contains("dig") || path.contains("break")) return "perfodio";
		}
		// Used when the id is null or no keyword matched, so every effect still gets some tag.
		return switch (effect.m_19483_()) {
			case BENEFICIAL -> "sano";
			case HARMFUL -> "venenum";
			case NEUTRAL -> "permutatio";
		};
	}

	/**
	 * Accepts any one of four items; resolveModern treats f_42738_ differently from the other
	 * three.
	 */
	public static boolean isModernPotionItem(ItemStack stack) {
		return stack.m_150930_(Items.f_42589_) || stack.m_150930_(Items.f_42736_)
				|| stack.m_150930_(Items.f_42739_)
				|| stack.m_150930_(Items.f_42738_);
	}

	/**
	 * Every aspect named here goes through catalog.require, while the per-effect tag from
	 * aspectForEffect goes through catalog.find and is skipped when the catalog has no such
	 * aspect.
	 */
	public static AspectAmounts resolveModern(ItemStack stack, AspectCatalog catalog) {
		AspectAmounts result = new AspectAmounts();
		// The f_42738_ item gets telum, volatus and arbor in place of the aqua base. It is also
		// the case that scales effect amounts down below.
		if (stack.m_150930_(Items.f_42738_)) {
			result.merge(catalog.require("telum"), 1);
			result.merge(catalog.require("volatus"), 1);
			result.merge(catalog.require("arbor"), 1);
		} else {
			result.merge(catalog.require("aqua"), 1);
			if (stack.m_150930_(Items.f_42736_)) {
				result.merge(catalog.require("perditio"), 2);
			} else if (stack.m_150930_(Items.f_42739_)) {
				result.merge(catalog.require("perditio"), 2);
				result.merge(catalog.require("alienis"), 2);
			}
		}
		// Three specific base potions each add one extra aspect, even when they carry no effects.
		Potion potion = PotionUtils.m_43579_(stack);
		if (potion == Potions.f_43602_) {
			result.merge(catalog.require("praecantatio"), 1);
		} else if (potion == Potions.f_43601_) {
			result.merge(catalog.require("lux"), 1);
		} else if (potion == Potions.f_43600_) {
			result.merge(catalog.require("potentia"), 1);
		}
		List<MobEffectInstance> effects = PotionUtils.m_43547_(stack);
		boolean arrow = stack.m_150930_(Items.f_42738_);
		for (MobEffectInstance inst : effects) {
			// The amplifier is zero-based, so level is amplifier plus one and never below 1. For
			// amplifier 1 (level 2), a non-arrow stack adds 4 praecantatio and 6 of the effect
			// aspect, while an arrow adds 2 and 4.
			int level = Math.max(1, inst.m_19564_() + 1);
			int magic = arrow ? Math.max(1, level) : level * 2;
			int main = arrow ? Math.max(1, level * 2) : level * 3;
			result.add(catalog.require("praecantatio"), magic);
			ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(inst.m_19544_());
			// fire_resistance is handled here, before the keyword guess, which would otherwise
			// return ignis from its "fire" path. Instead it adds both tutamen and ignis.
			if (id != null && id.toString().equals("minecraft:fire_resistance")) {
				result.add(catalog.require("tutamen"), Math.max(1, level));
				result.add(catalog.require("ignis"), arrow ? level : level * 2);
				continue;
			}
			String tag = aspectForEffect(inst.m_19544_());
			catalog.find(tag).ifPresent(a -> result.add(a, main));
		}
		AspectAmounts capped = new AspectAmounts();
		// Each aspect is capped at 64 on its own. Other aspects are not scaled down when one of
		// them reaches the cap.
		result.view().forEach((aspect, amount) -> capped.merge(aspect, Math.min(64, amount)));
		return capped;
	}

	/**
	 * Builds a text identity from the item id, the potion id (or "empty") and the effects in
	 * custom. For example: "modern:potion:<item>:<potion>|<effect>@<amplifier>".
	 */
	public static String modernIdentity(ItemStack stack) {
		String itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
		ResourceLocation potionId = ForgeRegistries.POTIONS.getKey(PotionUtils.m_43579_(stack));
		List<MobEffectInstance> custom = PotionUtils.m_43571_(stack);
		// With no effects in custom, the identity is just the item and potion part, with no
		// trailing separators.
		if (custom.isEmpty()) {
			return "modern:potion:" + itemId + ":" + (potionId == null ? "empty" : potionId);
		}
		StringBuilder sb = new StringBuilder("modern:potion:").append(itemId)
				.append(':').append(potionId == null ? "empty" : potionId);
		// Sorting by effect key and then by amplifier means the same effects in any NBT order give
		// the same identity string.
		custom.stream()
				.sorted((a, b) -> {
					String ka = String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(a.m_19544_()));
					String kb = String.valueOf(ForgeRegistries.MOB_EFFECTS.getKey(b.m_19544_()));
					int cmp = ka.compareTo(kb);
					return cmp != 0 ? cmp : Integer.compare(a.m_19564_(), b.m_19564_());
				})
				.forEach(e -> sb.append('|').append(ForgeRegistries.MOB_EFFECTS.getKey(e.m_19544_()))
						.append('@').append(e.m_19564_()));
		return sb.toString();
	}

	/**
	 * Must be hooked to the reload event; otherwise data() throws on every use.
	 */
	public static void addReloadListener(AddReloadListenerEvent event) {
		event.addListener(new Reload());
	}

	public static void stopped(ServerStoppedEvent event) {
		data = null;
	}

	/**
	 * Fails fast instead of returning null, so callers of key(stack) and decorate need the reload
	 * to have finished.
	 */
	public static PotionAspectData data() {
		PotionAspectData current = data;
		if (current == null) {
			throw new IllegalStateException("Potion aspect definitions have not loaded");
		}
		return current;
	}

	/**
	 * Keys for any other item pass through unchanged. A new rules object is built on each call
	 * from the current definitions.
	 */
	public static AspectAmounts decorate(RecipeAspectData.Key key, AspectAmounts amounts) {
		if (!key.item().equals("minecraft:potion")) return amounts;
		return new PotionAspectRules(data().definitions(), TCAspects.catalog()).decorate(key, amounts);
	}

	/**
	 * Checks the item and its tag before touching data(). Stacks that could never yield a key
	 * therefore return empty, even before data has loaded.
	 */
	public static Optional<RecipeAspectData.Key> key(ItemStack stack) {
		if (!stack.m_150930_(Items.f_42589_) && !stack.m_150930_(Items.f_42736_) || !stack.m_41782_()) {
			return Optional.empty();
		}
		return key(stack, data());
	}

	/**
	 * Takes the data snapshot explicitly, so callers can resolve against a candidate that has not
	 * been installed yet.
	 */
	public static Optional<RecipeAspectData.Key> key(ItemStack stack, PotionAspectData current) {
		if (!stack.m_150930_(Items.f_42589_) && !stack.m_150930_(Items.f_42736_)) {
			return Optional.empty();
		}
		if (!stack.m_41782_()) {
			return Optional.empty();
		}
		// NBT type ids: 9 = list, 10 = compound, 3 = int
		if (stack.m_41783_().m_128425_("CustomPotionEffects", 9)
				&& !stack.m_41783_().m_128437_("CustomPotionEffects", 10).isEmpty()) {
			// Stacks with a non-empty custom effect list have no legacy key.
			return Optional.empty();
		}
		// If the "Potion" string does not parse into a resource location, there is no key.
		ResourceLocation potion = ResourceLocation.m_135820_(stack.m_41783_().m_128461_("Potion"));
		if (potion == null) {
			return Optional.empty();
		}
		PotionAspectData.Variant variant = new PotionAspectData.Variant(
				ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString(),
				potion.toString());
		// The preserved value is passed only when the tag is stored as an int. Otherwise it is
		// null, and the data alone decides the metadata.
		Integer preserved = stack.m_41783_().m_128425_(LEGACY_METADATA_TAG, 3)
				? Integer.valueOf(stack.m_41783_().m_128451_(LEGACY_METADATA_TAG))
				: null;
		Integer metadata = current.metadata(variant, preserved);
		if (metadata == null) {
			return Optional.empty();
		}
		return Optional.of(new RecipeAspectData.Key("minecraft:potion", metadata));
	}

	/**
	 * Reads the JSON files under the "potion_aspects" directory of loaded data packs.
	 */
	private static class Reload extends SimpleJsonResourceReloadListener {

			Reload() {
				super(new Gson(), "potion_aspects");
			}

			@Override
			protected void m_5787_(
					Map<ResourceLocation, JsonElement> files,
					ResourceManager manager,
					ProfilerFiller profiler
			) {
				ResourceLocation id = new ResourceLocation("thaumcraft", "legacy");
				// The reload is all or nothing: exactly one file, with id thaumcraft:legacy, must
				// be present. Any extra or missing file throws.
				if (files.size() != 1 || !files.containsKey(id)) {
					throw new IllegalArgumentException("Expected one complete legacy potion definition");
				}
				PotionAspectData candidate = PotionAspectJson.decode(files.get(id));
				// Each represented variant must name one of the two potion items and a registered
				// potion type. Its definition's splash flag must also match whether the item is
				// the splash one.
				for (var entry : candidate.represented().entrySet()) {
					PotionAspectData.Variant variant = entry.getValue();
					if (!variant.item().equals("minecraft:potion")
							&& !variant.item().equals("minecraft:splash_potion")) {
						throw new IllegalArgumentException("Unsupported potion item");
					}
					if (!ForgeRegistries.POTIONS.containsKey(new ResourceLocation(variant.potion()))) {
						throw new IllegalArgumentException("Unknown potion type");
					}
					if (candidate.definitions().get(entry.getKey()).splash()
							!= variant.item().equals("minecraft:splash_potion")) {
						throw new IllegalArgumentException("Potion splash identity mismatch");
					}
				}
				// Reached only after every check passes. A throw earlier leaves the previous data
				// in place.
				data = candidate;
				// The raw files are captured under the same name, apparently for the server sync
				// code.
				ServerAspectData.capture("potion_aspects", files);
				VelleNix.LOGGER.info("Loaded {} legacy potion definitions and {} standard modern potion variants",
						candidate.definitions().size(), candidate.defaults().size());
			}
		}
}
