/*
 * Backs an aspect editor screen on the client. The constructor collects targets from the item,
 * block and entity registries, sorted by id then kind. drafts holds pending edits keyed by a
 * target key or by "<kind>_tag:<tag>", in insertion order. view decides what a target shows by
 * checking, in order, an exact draft, saved or non-tag override data, tag drafts, and finally the
 * computed baseline. Loaded baselines and source explanations are memoized per target key until
 * invalidate clears them, and importRows and exportRows move drafts to and from JSON set rows.
 */
package vellenix.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectExplanation;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.editor.EditorWorldPack;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemNbtPredicate;
import vellenix.aspect.sync.AspectCalculationData;

public class EditorViewModel {
	/**
	 * Status codes for where a shown value comes from; View.status holds one of them, and
	 * canSolidify accepts only RECIPE and ADVANCED.
	 */
	public static final int DIRECT = 0, TAG = 1, RECIPE = 2, UNDEFINED = 3, ADVANCED = 4;

	public record Target(String kind, String id, ItemStack stack, BlockState state,
			Component name, List<String> tags) {
		/**
		 * Registry-level key without NBT, for example "item:minecraft:stick", used to look up
		 * saved editor entries.
		 */
		public String targetKey() { return kind + ":" + id; }
		public JsonObject nbt() { return stack.m_41782_() ? NbtOps.f_128958_.convertTo(JsonOps.INSTANCE, stack.m_41783_()).getAsJsonObject() : null; }
		/**
		 * Key that also separates NBT variants: the target key, a newline, then the canonical
		 * predicate form of the stack's NBT; row later splits on that first newline.
		 */
		public String key() {
			var nbt = nbt();
			return targetKey() + (nbt == null ? "" : "\n" + new ItemNbtPredicate(nbt).canonical());
		}
		public List<String> tags() {
			if (kind.equals("entity"))
				return ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.parse(id))
						.m_204041_().m_203616_().map(tag -> tag.f_203868_().toString()).sorted().toList();
			return state == null ? stack.m_41720_().m_204114_().m_203616_()
					.map(tag -> tag.f_203868_().toString()).sorted().toList()
					: state.m_60734_().m_204297_().m_203616_()
					.map(tag -> tag.f_203868_().toString()).sorted().toList();
		}
		/**
		 * Used as the tag predicate for override matching. Entities go through EditorResources,
		 * blocks test a block-registry tag key and items an item tag. The parameter id shadows the
		 * field, so the entity branch reads this.id for the registry lookup.
		 */
		public boolean hasTag(String id) {
			if (kind.equals("entity"))
				return EditorResources.entityTags(ForgeRegistries.ENTITY_TYPES
						.getValue(ResourceLocation.parse(this.id))).test(id);
			var key = new ResourceLocation(id);
			return state == null ? stack.m_204117_(ItemTags.create(key))
					: state.m_204336_(TagKey.m_203882_(Registries.f_256747_, key));
		}
		public String typeLabel() {
			return switch (kind) { case "block" -> "方块"; case "entity" -> "实体"; default -> "物品"; };
		}
	}
	public record View(int status, Map<String, Integer> values) {}
	public static boolean canSolidify(int status) { return status == RECIPE || status == ADVANCED; }
	public final List<Target> targets = new ArrayList<>();
	public final Map<String, Map<String, Integer>> drafts = new LinkedHashMap<>();
	private final Map<String, View> baseline = new HashMap<>();
	public EditorViewModel() {
		// A name starts as the plain id and is replaced only when the I18n check on the item
		// passes; any Throwable thrown there keeps the id.
		for (var item : ForgeRegistries.ITEMS.getValues()) if (item != Items.f_41852_) {
			var id = ForgeRegistries.ITEMS.getKey(item).toString();
			var stack = new ItemStack(item);
			var tags = item.m_204114_().m_203616_().map(tag -> tag.f_203868_().toString()).sorted().toList();
			Component name = Component.m_237113_(id);
			try { if (I18n.m_118936_(item.m_5671_(stack))) name = stack.m_41786_(); } catch (Throwable ignored) {}
			targets.add(new Target("item", id, stack, null, name, tags));
		}
		// Block targets carry an empty stack and their default state, so Target methods take their
		// block-state branches; the condition limits which blocks are listed.
		for (var block : ForgeRegistries.BLOCKS.getValues())
			if (block.m_5456_() == Items.f_41852_ && !block.m_49966_().m_60795_()) {
				var id = ForgeRegistries.BLOCKS.getKey(block).toString();
				var tags = block.m_204297_().m_203616_().map(tag -> tag.f_203868_().toString()).sorted().toList();
				targets.add(new Target("block", id, ItemStack.f_41583_, block.m_49966_(),
						I18n.m_118936_(block.m_7705_()) ? block.m_49954_() : Component.m_237113_(id), tags));
			}
		// Entities are stored with an empty tag list; Target.tags recomputes entity tags from the
		// registry when asked.
		for (var entity : ForgeRegistries.ENTITY_TYPES.getValues()) {
			var id = ForgeRegistries.ENTITY_TYPES.getKey(entity).toString();
			targets.add(new Target("entity", id, ItemStack.f_41583_, null,
					I18n.m_118936_(entity.m_20675_()) ? entity.m_20676_() : Component.m_237113_(id), List.of()));
		}
		// Sorting by id first places an item, block or entity sharing one id next to each other,
		// ordered by kind.
		targets.sort(Comparator.comparing(Target::id).thenComparing(Target::kind));
	}
	/**
	 * Explanation lines per target key, filled lazily by sources and cleared by invalidate
	 * together with baseline.
	 */
	private final Map<String, List<String>> sources = new HashMap<>();
	public void invalidate() { baseline.clear(); sources.clear(); }
	/**
	 * Builds an item target from the held stack, so key() can include that stack's NBT; an empty
	 * hand throws instead of returning a target.
	 */
	public static Target held(ItemStack hand) {
		if (hand.m_41619_()) throw new IllegalArgumentException("主手为空");
		var stack = hand.m_255036_(1);
		var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
		return new Target("item", id, stack, null, stack.m_41786_(), List.of());
	}
	/**
	 * Without calculation data this returns an empty list and caches nothing. Otherwise it
	 * computes the explanation once per target key, feeding it the loaded baseline values rather
	 * than any draft.
	 */
	public List<String> sources(Target target) {
		var data = ClientItemAspects.calculation();
		if (data == null) return List.of();
		return sources.computeIfAbsent(target.key(), ignored -> AspectExplanation.describe(
				data.files(), data.overrides(), target.kind(), target.id(), target::hasTag,
				target.stack().m_41783_(), target.state() == null ? Map.of()
						: BlockScanTargets.properties(target.state()), load(target).values()));
	}
	/**
	 * Exports every draft. Only when there are none does it fall back to the selected target, as
	 * an exact row or, when tag is given, as a "<kind>_tag:<tag>" row filled by values(selected,
	 * tag).
	 */
	public JsonArray exportRows(Target selected, String tag) {
		var rows = new JsonArray();
		drafts.forEach((key, values) -> rows.add(row(key, values)));
		if (rows.isEmpty() && selected != null)
			rows.add(row(tag == null ? selected.key() : selected.kind() + "_tag:" + tag, values(selected, tag)));
		return rows;
	}
	private static JsonObject row(String key, Map<String, Integer> amounts) {
		// The limit of 2 keeps any newline inside the NBT JSON; a key without a newline yields a
		// row with null NBT.
		var split = key.split("\n", 2);
		return EditorWorldPack.set(split[0], split.length == 1 ? null : JsonParser.parseString(split[1]).getAsJsonObject(), amounts);
	}
	/**
	 * Checks the whole input before changing drafts: format must be 1, entries at most 16384, each
	 * row a pure set row that AspectOverrides.parse accepts, and staged plus existing drafts at
	 * most 16384. Only then does it write the staged rows through put, and a key repeated in the
	 * input keeps its last row.
	 */
	public void importRows(JsonObject input) {
		if (input.get("format").getAsInt() != 1)
			throw new IllegalArgumentException("Unsupported JSON format");
		var staged = new LinkedHashMap<String, Map<String, Integer>>();
		var entries = input.getAsJsonArray("entries");
		if (entries.size() > 16384) throw new IllegalArgumentException("Too many entries");
		for (var value : entries) {
			var row = value.getAsJsonObject();
			if (!row.has("set") || row.has("add") || row.has("remove"))
				throw new IllegalArgumentException("界面导入需要 set 条目；其他运算可用 aspecteditor import");
			AspectOverrides.parse(row, 0, 0, "clipboard", "editor", 0, TCAspects.catalog(), AspectRegistryTargets::editor);
			staged.put(EditorWorldPack.key(row), AspectOverrides.quantities(row.getAsJsonObject("set"), TCAspects.catalog(), false));
		}
		if (staged.size() + drafts.size() > 16384) throw new IllegalArgumentException("Too many drafts");
		staged.forEach(this::put);
	}
	/**
	 * Precedence: an exact draft wins. If there is a saved editor entry or a winning non-tag
	 * override for the target, the baseline is shown and tag drafts are ignored. Otherwise the
	 * last tag draft whose tag the target has is used, else the baseline.
	 */
	public View view(Target target) {
		var exact = drafts.get(target.key());
		if (exact != null) return new View(DIRECT, exact);
		// The baseline is loaded once per key and reused until invalidate.
		var base = baseline.computeIfAbsent(target.key(), ignored -> load(target));
		var data = ClientItemAspects.calculation();
		if (data != null && (data.editor().get(target.targetKey()).isPresent() ||
				AspectOverrides.selection(data.overrides().match(target.kind(), target.id(), target::hasTag, target.stack().m_41783_()))
						.filter(rule -> !rule.target().startsWith(target.kind() + "_tag:")).isPresent()))
			return base;
		Map<String, Integer> tag = null;
		// Draft keys look like "<kind>_tag:<tag id>"; the last matching tag draft wins.
		for (var entry : drafts.entrySet())
			if (entry.getKey().startsWith(target.kind() + "_tag:") &&
					target.hasTag(entry.getKey().substring(target.kind().length() + 5)))
				tag = entry.getValue();
		return tag == null ? base : new View(TAG, tag);
	}
	/**
	 * Without calculation data every target is UNDEFINED. With matching overrides, status is TAG
	 * when the selected rule targets a tag and DIRECT otherwise. Items then take their amounts
	 * from the resolved stack, while blocks and entities apply the matches on top of loadBase's
	 * values.
	 */
	private View load(Target target) {
		var data = ClientItemAspects.calculation();
		if (data == null) return new View(UNDEFINED, Map.of());
		var matches = data.overrides().match(target.kind(), target.id(), target::hasTag, target.stack().m_41783_());
		if (!matches.isEmpty()) {
			var winner = AspectOverrides.selection(matches);
			var status = winner.map(rule -> rule.target().startsWith(target.kind() + "_tag:") ? TAG : DIRECT).orElse(DIRECT);
			if (target.kind().equals("item"))
				return new View(status, ClientItemAspects.resolve(target.stack()).<Map<String, Integer>>map(value -> EditorDefinitions.values(value.amounts())).orElse(Map.of()));
			var base = loadBase(target, data);
			var amounts = AspectOverrides.apply(matches, () -> Optional.of(EditorDefinitions.amounts(base.values(), TCAspects.catalog())), TCAspects.catalog());
			return new View(status, amounts.<Map<String, Integer>>map(EditorDefinitions::values).orElse(Map.of()));
		}
		return loadBase(target, data);
	}
	/**
	 * Value before overrides; a saved editor entry for the exact target comes first for every
	 * kind.
	 */
	private View loadBase(Target target, AspectCalculationData data) {
		var exact = data.editor().get(target.targetKey());
		if (exact.isPresent()) return new View(DIRECT, exact.get());
		if (target.kind().equals("entity")) {
			// An entity with a preview is ADVANCED when an advanced source exists for it, else
			// DIRECT; with no preview it is UNDEFINED with empty values.
			var amounts = data.entities().preview(target.id());
			return new View(amounts.isPresent() ? (data.advancedSources().entity(target.id()) ? ADVANCED : DIRECT) : UNDEFINED,
					amounts.<Map<String, Integer>>map(EditorDefinitions::values).orElse(Map.of()));
		}
		// For items the amounts are the computed ones except in the saved-tag case; mostly only
		// the status varies. For example, a generated rule with no required tag, no advanced
		// source and no saved item tag entry ends as RECIPE.
		if (target.kind().equals("item")) {
			var rule = data.direct().selectedRule(target.id(), target::hasTag, target.stack().m_41783_());
			var computed = ClientItemAspects.resolve(target.stack())
					.<Map<String, Integer>>map(value -> EditorDefinitions.values(value.amounts())).orElse(Map.of());
			var advanced = data.advancedSources().item(target.id(), target::hasTag, target.stack().m_41783_());
			// A non-generated rule with no required tag and no advanced source is DIRECT even when
			// a saved tag entry exists.
			if (!advanced && rule.isPresent() && !rule.get().generated() && rule.get().requiredTag() == null)
				return new View(DIRECT, computed);
			var tag = data.editor().tag("item", target::hasTag);
			if (tag.isPresent()) return new View(TAG, tag.get());
			if (advanced) return new View(ADVANCED, computed);
			if (rule.isPresent()) return new View(rule.get().requiredTag() != null ? TAG : rule.get().generated() ? RECIPE : DIRECT, computed);
			// With no rule at all, non-empty computed amounts are labelled RECIPE and empty ones
			// UNDEFINED.
			return new View(computed.isEmpty() ? UNDEFINED : RECIPE, computed);
		}
		// Block order: saved block tag entry, explicit block aspects, then a mapping to a modern
		// item resolved as a stack or to a legacy scan key's recipe object; nothing found gives
		// UNDEFINED.
		var tagged = data.editor().tag("block", target::hasTag);
		if (tagged.isPresent()) return new View(TAG, tagged.get());
		var explicit = data.blockAspects().resolve(target.id(), BlockScanTargets.properties(target.state()));
		if (explicit.isPresent()) return new View(data.advancedSources().block(target.id(),
				BlockScanTargets.properties(target.state())) ? ADVANCED : DIRECT, EditorDefinitions.values(explicit.get()));
		var mapped = data.blocks().resolve(target.id(), BlockScanTargets.properties(target.state()));
		if (mapped.isPresent()) {
			var mapping = mapped.get();
			var values = mapping.modernItem() != null
					? ClientItemAspects.resolve(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(mapping.modernItem()))))
					.map(ClientItemAspects.Result::amounts).orElseGet(AspectAmounts::new)
					: data.recipeObject(data.identity().scanKey(mapping.legacyKey()));
			// A null recipe object is shown as an empty map under DIRECT rather than as UNDEFINED.
			return new View(DIRECT, values == null ? Map.of() : EditorDefinitions.values(values));
		}
		return new View(UNDEFINED, Map.of());
	}
	/**
	 * Values for one tag row: a draft under "<kind>_tag:<tag>", then override rules targeting
	 * exactly that key applied with no base, then the saved editor entry, then for items a direct
	 * rule whose required tag equals tag. Otherwise it returns empty, and a null tag defers to
	 * view.
	 */
	public Map<String, Integer> values(Target target, String tag) {
		if (tag == null) return view(target).values();
		var key = target.kind() + "_tag:" + tag;
		if (drafts.containsKey(key)) return drafts.get(key);
		var data = ClientItemAspects.calculation();
		if (data == null) return Map.of();
		var current = data.overrides().match(target.kind(), target.id(), target::hasTag, target.stack().m_41783_())
				.stream().filter(rule -> rule.target().equals(key)).toList();
		if (!current.isEmpty())
			return AspectOverrides.apply(current, Optional::empty, TCAspects.catalog())
					.<Map<String, Integer>>map(EditorDefinitions::values).orElse(Map.of());
		var saved = data.editor().get(key);
		if (saved.isPresent()) return saved.get();
		if (target.kind().equals("item")) {
			var rule = data.direct().tagRule(target.id(), tag);
			if (rule.isPresent() && tag.equals(rule.get().requiredTag()))
				return EditorDefinitions.values(rule.get().amounts(TCAspects.catalog()));
		}
		return Map.of();
	}
	/**
	 * Removing first moves an existing key to the end of the linked map, so export order and the
	 * last-wins tag lookup in view follow the latest edit; values are stored as an unmodifiable
	 * copy.
	 */
	public void put(String key, Map<String, Integer> values) { drafts.remove(key); drafts.put(key, Map.copyOf(values)); }
}
