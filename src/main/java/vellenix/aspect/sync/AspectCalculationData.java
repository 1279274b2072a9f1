/*
 * Builds, once in the constructor, every rule set, table and resolver that aspect calculations
 * read from an AspectDataSet, and exposes them through ItemAspectAccess. Each named data directory
 * is decoded and filtered against the catalog and the registry target predicates. A single potion
 * snapshot and a base recipe snapshot are required, and duplicate legacy mappings abort
 * construction with IllegalArgumentException. The merged recipe data, the legacy identity and one
 * potion decorate function feed both the base item session and the recipe engine. recipeObject is
 * the only mutable path, caching engine results per key under the instance lock.
 */
package vellenix.aspect.sync;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.editor.AdvancedAspectSources;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.editor.EditorEntityDefaults;
import vellenix.aspect.editor.EditorItemResolver;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.BlockAspectTable;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspectAccess;
import vellenix.aspect.item.ItemAspectJson;
import vellenix.aspect.item.ItemAspectResolver;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.item.ItemBaseAspectSession;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.item.PotionAspectData;
import vellenix.aspect.item.PotionAspectJson;
import vellenix.aspect.item.PotionAspectRules;
import vellenix.aspect.item.PotionAspects;
import vellenix.aspect.recipe.InferenceLimits;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.aspect.recipe.RecipeAspectEngine;
import vellenix.aspect.recipe.RecipeAspectInputs;
import vellenix.aspect.recipe.RecipeAspectJson;
import vellenix.aspect.recipe.RuntimeCraftingAspects;

/** Validated aspect data used for the core calculations. */
public class AspectCalculationData implements ItemAspectAccess {
	private final AspectCatalog catalog;
	private final AspectOverrides overrides;
	private final AspectDataSet files; private final AdvancedAspectSources advancedSources;
	private final ItemAspectResolver direct; private final ItemAspectResolver equipment;
	private final EditorDefinitions editor;
	private final BlockScanMapping blocks; private final BlockAspectTable blockAspects; private final EditorEntityDefaults entities;
	private final PotionAspectData potions; private final LegacyItemIdentity identity; private final Map<String, RecipeAspectData.Key> eggs;
	private final ItemBaseAspectSession session; private final RecipeAspectEngine engine;
	private final Map<RecipeAspectData.Key, Optional<AspectAmounts>> objects = new HashMap<>();

	/**
	 * Uses the server inference limits when the caller gives none.
	 */
	public AspectCalculationData(AspectDataSet files, AspectCatalog catalog, BiPredicate<String, String> hasTag) { this(files, catalog, hasTag, InferenceLimits.server()); }

	public AspectCalculationData(AspectDataSet files, AspectCatalog catalog, BiPredicate<String, String> hasTag, InferenceLimits limits) {
		this.catalog = catalog; this.files = files;
		// aspect_overrides is read here as overrides and read again below, migrated into editor
		// definitions, so one file affects both objects.
		overrides = AspectOverrides.read(files.directory("aspect_overrides"), catalog, AspectRegistryTargets::editor, ignored -> {});
		advancedSources = new AdvancedAspectSources(files, catalog);
		entities = new EditorEntityDefaults(files, catalog, id -> ForgeRegistries.ENTITY_TYPES.containsKey(ResourceLocation.parse(id)));
		var directRules = new ArrayList<ItemAspectRule>();
		files.directory("item_aspects").values().forEach(json -> directRules.addAll(ItemAspectJson.decodeKnown(json, catalog, AspectRegistryTargets::item)));
		var legacyEdits = new ArrayList<>(files.directory("aspect_editor").values());
		// Migrated overrides are appended after the aspect_editor files, so merge receives the
		// native editor files first.
		legacyEdits.addAll(EditorDefinitions.migrated(files.directory("aspect_overrides").values(), ignored -> {}));
		this.editor = EditorDefinitions.merge(legacyEdits).filtered(catalog, AspectRegistryTargets::editor);
		// The direct resolver is the rule resolver with the editor definitions layered over it. It
		// differs from the equipment resolver only in its rule set, the boolean flag and this
		// wrapper.
		this.direct = new EditorItemResolver(new ItemAspectResolver(directRules, catalog, false, limits, hasTag), editor, catalog, hasTag);
		var blockFiles = new TreeMap<ResourceLocation, JsonElement>();
		// Block scan IDs are parsed into resource locations, and the TreeMap hands them to
		// validation in sorted order.
		files.directory("block_scan_targets").forEach((id, json) -> blockFiles.put(ResourceLocation.parse(id), json));
		blocks = BlockScanTargets.validatedMapping(blockFiles);
		blockAspects = new BlockAspectTable(files.directory("block_aspects").values(), catalog, AspectRegistryTargets::block);
		var bonuses = new ArrayList<ItemAspectRule>();
		files.directory("item_bonus_aspects").values().forEach(json -> bonuses.addAll(ItemAspectJson.decodeKnown(json, catalog, AspectRegistryTargets::item)));
		this.equipment = new ItemAspectResolver(bonuses, catalog, true, limits, hasTag);
		var potionFiles = files.directory("potion_aspects");
		// The directory must hold exactly one file, keyed "thaumcraft:legacy" after its directory
		// prefix is stripped. Any second potion file makes construction fail.
		if (potionFiles.size() != 1 || !potionFiles.containsKey("thaumcraft:legacy")) throw new IllegalArgumentException("Missing potion aspect snapshot");
		potions = PotionAspectJson.decode(potionFiles.get("thaumcraft:legacy"));

		var recipeFiles = files.directory("recipe_aspect_inputs");
		// The legacy recipe snapshot is mandatory, while extra recipe files are optional.
		if (!recipeFiles.containsKey("thaumcraft:legacy")) throw new IllegalArgumentException("Missing recipe aspect snapshot");
		var pieces = new ArrayList<RecipeAspectData>();
		pieces.add(RecipeAspectJson.decode(recipeFiles.get("thaumcraft:legacy")));
		// The pieces list always starts with the legacy snapshot. The other recipe files follow in
		// the sorted key order of the map that directory returns.
		recipeFiles.forEach((id, json) -> { if (!id.equals("thaumcraft:legacy")) pieces.add(RecipeAspectJson.decode(json)); });
		var recipes = RuntimeCraftingAspects.withoutPresetCrafting(RecipeAspectInputs.merge(pieces));
		var craftingFiles = files.directory("crafting_aspect_inputs");
		// Runtime crafting data is optional, and null is passed on to the session when the file is
		// absent.
		RecipeAspectData crafting = craftingFiles.containsKey("thaumcraft:runtime") ? RecipeAspectJson.decode(craftingFiles.get("thaumcraft:runtime")) : null;
		var items = new LinkedHashMap<String, RecipeAspectData.Key>(); var groups = new LinkedHashMap<RecipeAspectData.Key, Integer>(); var spawnEggs = new LinkedHashMap<String, RecipeAspectData.Key>();
		// Every mapping file is merged into three shared maps, and a key repeated across files
		// throws even when both values are equal.
		files.directory("legacy_item_mappings").values().forEach(json -> { var mapping = LegacyItemMappings.decode(json); merge(items, mapping.items()); merge(groups, mapping.groups()); merge(spawnEggs, mapping.spawnEggs()); });
		// Map.copyOf makes the spawn egg table immutable for callers of spawnEggs.
		identity = new LegacyItemIdentity(items, groups, recipes); eggs = Map.copyOf(spawnEggs);
		var potionRules = new PotionAspectRules(potions.definitions(), catalog);
		// Potion rules decorate only keys whose item is "minecraft:potion", and every other key's
		// aspects pass through unchanged. The same function is given to the session and to the
		// engine.
		BiFunction<RecipeAspectData.Key, AspectAmounts, AspectAmounts> decorate = (key, aspects) -> key.item().equals("minecraft:potion") ? potionRules.decorate(key, aspects) : aspects;
		session = new ItemBaseAspectSession(identity, recipes, catalog, direct, hasTag, decorate, crafting, limits);
		engine = new RecipeAspectEngine(recipes, catalog, Map.of(), decorate, limits);
	}

	/**
	 * putIfAbsent returns the existing value when the key is already present, which turns the
	 * second occurrence into an IllegalArgumentException naming that key.
	 */
	private static <K, V> void merge(Map<K, V> into, Map<K, V> from) { from.forEach((k, v) -> { if (into.putIfAbsent(k, v) != null) throw new IllegalArgumentException("Duplicate aspect mapping " + k); }); }
	public AspectDataSet files() { return files; }
	@Override public AspectOverrides overrides() { return overrides; }
	@Override public AspectCatalog catalog() { return catalog; }
	public AdvancedAspectSources advancedSources() { return advancedSources; }
	public EditorDefinitions editor() { return editor; }
	public BlockScanMapping blocks() { return blocks; }
	public BlockAspectTable blockAspects() { return blockAspects; }
	public EditorEntityDefaults entities() { return entities; }
	@Override public ItemAspectResolver direct() { return direct; }
	@Override public ItemAspectResolver equipment() { return equipment; }
	@Override public ItemBaseAspectSession baseSession() { return session; }
	@Override public LegacyItemIdentity identity() { return identity; }
	@Override public Map<String, RecipeAspectData.Key> spawnEggs() { return eggs; }
	/**
	 * Resolves the stack's key from the potion snapshot decoded in the constructor.
	 */
	@Override public Optional<RecipeAspectData.Key> potionKey(ItemStack stack) { return PotionAspects.key(stack, potions); }
	/**
	 * The HashMap is guarded by synchronized. Results that are null are cached as Optional.empty,
	 * so a key the engine cannot resolve is computed only once and then returns null. Hits are
	 * copied, so callers cannot alter the cached amounts.
	 */
	@Override public synchronized AspectAmounts recipeObject(RecipeAspectData.Key key) { return objects.computeIfAbsent(key, k -> Optional.ofNullable(engine.fork().object(k))).map(AspectAmounts::copy).orElse(null); }
}
