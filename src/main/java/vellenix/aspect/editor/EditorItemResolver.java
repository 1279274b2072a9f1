/*
 * Wraps an ItemAspectResolver so that the editor's saved item definitions take priority. Every
 * rule, cache and count query is forwarded to base unchanged. resolve asks the editor definitions
 * first and falls back to base only when no definition covers the item. The superclass is built
 * with no rules, so these overrides never consult its own state. Tag membership is supplied by the
 * caller on each query, except in contains, which uses the stored hasTag.
 */
package vellenix.aspect.editor;

import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.item.ItemAspectResolver;
import vellenix.aspect.item.ItemAspectRule;

/**
 * Direct item rules with the editor definitions laid over them. Rule queries go to the wrapped
 * resolver; an item the editor defines resolves to the editor's value, for every NBT variant.
 */
public class EditorItemResolver extends ItemAspectResolver {
	private final ItemAspectResolver base;
	private final EditorDefinitions editor;
	private final AspectCatalog catalog;
	/**
	 * Item id and tag id to membership. Only contains needs it, because its callers pass no tag
	 * predicate.
	 */
	private final BiPredicate<String, String> hasTag;

	public EditorItemResolver(ItemAspectResolver base, EditorDefinitions editor, AspectCatalog catalog, BiPredicate<String, String> hasTag) {
		// The inherited rule index stays empty; every rule query is answered by base.
		super(List.of(), catalog);
		this.base = base; this.editor = editor; this.catalog = catalog; this.hasTag = hasTag;
	}

	@Override public int ruleCount() { return base.ruleCount(); }
	@Override public int itemCount() { return base.itemCount(); }
	/**
	 * An edited item counts as known direct data, so recipe sessions take its editor value and
	 * spawn eggs are not derived over it.
	 */
	@Override public boolean contains(String item) { return base.contains(item) || editor.resolve("item", item, tag -> hasTag.test(item, tag)).isPresent(); }
	@Override public void clearTagCache() { base.clearTagCache(); }
	@Override public boolean hasNbtRules(String item) { return base.hasNbtRules(item); }
	@Override public List<ItemAspectRule> rules(String item) { return base.rules(item); }
	@Override public CompoundTag nbtCacheKey(String item, CompoundTag tag) { return base.nbtCacheKey(item, tag); }
	@Override public String nbtIdentity(String item, Predicate<String> tags, CompoundTag tag) { return base.nbtIdentity(item, tags, tag); }
	/**
	 * An exact item entry wins over tag entries. An entry that keeps no known aspect still
	 * answers, with empty amounts: a saved empty definition.
	 */
	@Override public Optional<AspectAmounts> editorOverride(String item, Predicate<String> hasTag) { return editor.resolve("item", item, hasTag).map(values -> EditorDefinitions.amounts(values, catalog)); }
	// Editor definitions carry no NBT condition, so the tag does not matter.
	@Override public Optional<AspectAmounts> editorOverride(String item, Predicate<String> hasTag, CompoundTag tag) { return editorOverride(item, hasTag); }
	@Override public Optional<ItemAspectRule> tagRule(String item, String tag) { return base.tagRule(item, tag); }
	@Override public Optional<ItemAspectRule> selectedRule(String item, Predicate<String> hasTag) { return base.selectedRule(item, hasTag); }
	@Override public Optional<ItemAspectRule> selectedRule(String item, Predicate<String> hasTag, CompoundTag tag) { return base.selectedRule(item, hasTag, tag); }
	/**
	 * Passes a null tag, so both overloads share the editor-first order below.
	 */
	@Override public Optional<AspectAmounts> resolve(String item, Predicate<String> hasTag) { return resolve(item, hasTag, null); }
	@Override public Optional<AspectAmounts> resolve(String item, Predicate<String> hasTag, CompoundTag tag) {
		var edited = editorOverride(item, hasTag, tag);
		// An editor value, even an empty one, hides base entirely, including base's NBT-specific
		// rules.
		return edited.isPresent() ? edited : base.resolve(item, hasTag, tag);
	}
}
