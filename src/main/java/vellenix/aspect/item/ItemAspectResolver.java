/*
 * Finds the aspect rules that apply to an item id and combines the matching ones into one aspect
 * set. The constructor drops aspects the catalog cannot find, indexes rules by each item they
 * list, and keeps wildcard rules apart, indexed by their required tag. rules(item) collects an
 * item's candidates: its explicit rules plus tag rules. With a membership test, only the tag rules
 * that test accepts are added, memoized per item until clearTagCache; without one, all tag rules
 * are added. resolve and selectedRule filter these candidates with matches and then combine them,
 * and hand-written rules take precedence over generated ones.
 */
package vellenix.aspect.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.recipe.GeneratedAspectLimit;
import vellenix.aspect.recipe.InferenceLimits;

public class ItemAspectResolver {
    /**
     * Maps each item id to the rules that list it, in input order; a rule naming several items
     * appears under each of them. The map is immutable after construction.
     */
    private final Map<String, List<ItemAspectRule>> byItem;
    private final AspectCatalog catalog;
    private final int ruleCount;
    /**
     * When true, matching rules are summed with add; otherwise they are combined with merge.
     */
    private final boolean additive;
    private final InferenceLimits limits;
    private final List<ItemAspectRule> tagRules;
    /**
     * Maps a required tag to the positions of its rules in tagRules, so an ItemTagLookup can reach
     * them without testing every tag rule.
     */
    private final Map<String, List<Integer>> byTag;
    private final BiPredicate<String, String> membership;
    /**
     * Memo for rules(item) when a membership test is set; only clearTagCache empties it, so
     * changed tags keep their old answers until then.
     */
    private final Map<String, List<ItemAspectRule>> tagCandidates = new ConcurrentHashMap<>();

    public ItemAspectResolver(List<ItemAspectRule> rules, AspectCatalog catalog) {
        this(rules, catalog, false);
    }

    public ItemAspectResolver(List<ItemAspectRule> rules, AspectCatalog catalog, boolean additive) {
        this(rules, catalog, additive, InferenceLimits.server());
    }

    public ItemAspectResolver(List<ItemAspectRule> rules, AspectCatalog catalog, boolean additive, InferenceLimits limits) {
        this(rules, catalog, additive, limits, null);
    }

    public ItemAspectResolver(List<ItemAspectRule> rules, AspectCatalog catalog, boolean additive, InferenceLimits limits, BiPredicate<String, String> membership) {
        this.limits = limits;
        this.membership = membership;
        this.additive = additive;
        this.catalog = catalog;
        // Counts every input rule, wildcard ones included, whereas itemCount counts only ids that
        // have explicit rules.
        this.ruleCount = rules.size();
        var index = new LinkedHashMap<String, List<ItemAspectRule>>();
        var tags = new ArrayList<ItemAspectRule>();

        for (var source : rules) {
            // Rebuilding each rule keeps only aspects the catalog resolves, so an unknown aspect
            // name is dropped silently; a malformed item id or tag still throws from the rule
            // constructor.
            var rule = new ItemAspectRule(
                    source.items(),
                    source.requiredTag(),
                    source.aspects().stream()
                            .filter(q -> catalog.find(q.aspect()).isPresent())
                            .toList(),
                    source.generated(),
                    source.nbt());
            rule.amounts(catalog, limits);

            // The rule constructor guarantees that a wildcard rule lists only "*" and carries a
            // tag, so it is indexed by that tag alone.
            if (rule.items().contains("*")) {
                tags.add(rule);
                continue;
            }
            for (var item : rule.items()) {
                index.computeIfAbsent(item, key -> new ArrayList<>()).add(rule);
            }
        }

        var frozen = new LinkedHashMap<String, List<ItemAspectRule>>();
        index.forEach((item, values) -> frozen.put(item, List.copyOf(values)));
        byItem = Map.copyOf(frozen);
        tagRules = List.copyOf(tags);

        // Positions follow tagRules order, which lets rules() restore input order after collecting
        // rules from several tags.
        var tagIndex = new LinkedHashMap<String, List<Integer>>();
        for (int i = 0; i < tagRules.size(); i++) {
            tagIndex.computeIfAbsent(tagRules.get(i).requiredTag(), key -> new ArrayList<>()).add(i);
        }
        tagIndex.replaceAll((tag, values) -> List.copyOf(values));
        byTag = Map.copyOf(tagIndex);
    }

    public int ruleCount() {
        return ruleCount;
    }

    public int itemCount() {
        return byItem.size();
    }

    /**
     * Without a membership test only explicit ids count, even though rules() would still return
     * every tag rule for them.
     */
    public boolean contains(String item) {
        return byItem.containsKey(item)
                || (membership != null && !rules(item).isEmpty());
    }

    public void clearTagCache() {
        tagCandidates.clear();
    }

    /**
     * Checks every candidate rule; with no membership test this includes tag rules the item may
     * not carry.
     */
    public boolean hasNbtRules(String item) {
        return rules(item).stream().anyMatch(r -> !r.nbt().isEmpty());
    }

    public List<ItemAspectRule> rules(String item) {
        // With no tag rules the explicit list is returned directly and the memo is not used.
        if (tagRules.isEmpty()) return byItem.getOrDefault(item, List.of());
        if (membership != null) {
            return tagCandidates.computeIfAbsent(item, id -> {
                var matching = new ArrayList<ItemAspectRule>(byItem.getOrDefault(id, List.of()));
                if (membership instanceof ItemTagLookup lookup) {
                    // The TreeSet removes a rule reached through two tags and keeps tagRules
                    // order. For example, tags that point at rules 3 and 1 add rule 1, then rule
                    // 3, after the explicit rules.
                    TreeSet<Integer> indices = new TreeSet<>();
                    for (var tag : lookup.tags(id)) indices.addAll(byTag.getOrDefault(tag, List.of()));
                    for (int index : indices) matching.add(tagRules.get(index));
                } else for (var rule : tagRules) {
                    if (membership.test(id, rule.requiredTag())) matching.add(rule);
                }
                return List.copyOf(matching);
            });
        }
        // Without a membership test every tag rule is a candidate and matches later checks hasTag;
        // this list is rebuilt on each call.
        var rules = new ArrayList<>(byItem.getOrDefault(item, List.of()));
        rules.addAll(tagRules);
        return rules;
    }

    /**
     * Every candidate rule's NBT predicate projects into the same result tag, so the key reflects
     * what any of the rules reads.
     */
    public CompoundTag nbtCacheKey(String item, CompoundTag tag) {
        var result = new CompoundTag();
        for (var rule : rules(item)) rule.nbt().project(tag, result);
        return result;
    }

    /**
     * Joins the canonical forms of the matching NBT rules with ";", with duplicates removed and
     * the forms sorted, so the order of the rules does not change the identity.
     */
    public String nbtIdentity(String item, Predicate<String> tags, CompoundTag tag) {
        return rules(item).stream()
                .filter(r -> !r.nbt().isEmpty() && r.matches(item, tags, tag))
                .map(r -> r.nbt().canonical())
                .distinct()
                .sorted()
                .collect(Collectors.joining(";"));
    }

    /**
     * This class has no editor overrides, so both overloads return empty.
     */
    public Optional<AspectAmounts> editorOverride(String item, Predicate<String> hasTag) {
        return Optional.empty();
    }

    public Optional<AspectAmounts> editorOverride(String item, Predicate<String> hasTag, CompoundTag tag) {
        return editorOverride(item, hasTag);
    }

    /**
     * Selects rules by their required tag alone, without checking whether the item carries that
     * tag or whether its NBT matches.
     */
    public Optional<ItemAspectRule> tagRule(String item, String tag) {
        return combinedRule(item, rules(item).stream().filter(r -> tag.equals(r.requiredTag())).toList());
    }

    public Optional<ItemAspectRule> selectedRule(String item, Predicate<String> hasTag) {
        return selectedRule(item, hasTag, null);
    }

    public Optional<ItemAspectRule> selectedRule(String item, Predicate<String> hasTag, CompoundTag tag) {
        return combinedRule(item, rules(item).stream().filter(r -> r.matches(item, hasTag, tag)).toList());
    }

    private Optional<ItemAspectRule> combinedRule(String item, List<ItemAspectRule> matching) {
        if (matching.isEmpty()) return Optional.empty();
        if (matching.size() == 1) return Optional.of(matching.get(0));
        var amounts = combine(matching);
        // The representative supplies requiredTag: the first hand-written rule with no tag, or
        // else the last matching rule.
        var representative = matching.stream()
                .filter(r -> r.requiredTag() == null && !r.generated())
                .findFirst()
                .orElse(matching.get(matching.size() - 1));
        // The merged rule lists only this item and has no NBT predicate. It counts as generated
        // only if every matching rule was generated.
        return Optional.of(new ItemAspectRule(
                List.of(item),
                representative.requiredTag(),
                amounts.view().entrySet().stream()
                        .map(e -> new ItemAspectRule.Quantity(e.getKey().tag(), e.getValue()))
                        .toList(),
                matching.stream().allMatch(ItemAspectRule::generated)));
    }

    private AspectAmounts combine(List<ItemAspectRule> matching) {
        var result = new AspectAmounts();
        // Generated rules are used only when nothing else matches; if even one hand-written rule
        // matches, every generated rule is skipped.
        var generatedOnly = matching.stream().allMatch(ItemAspectRule::generated);
        for (var rule : matching) {
            if (!generatedOnly && rule.generated()) continue;
            var amounts = rule.amounts(catalog, limits);
            if (additive) result.add(amounts);
            else result.merge(amounts);
        }
        // Each generated rule's amounts were already limited, and the combined set is limited once
        // more.
        return generatedOnly
                ? GeneratedAspectLimit.apply(result, catalog, limits)
                : result;
    }

    public Optional<AspectAmounts> resolve(String item, Predicate<String> hasTag) {
        return resolve(item, hasTag, null);
    }

    /**
     * Returns empty only when no rule matches; a match whose aspects were all filtered out still
     * gives a present, empty set.
     */
    public Optional<AspectAmounts> resolve(String item, Predicate<String> hasTag, CompoundTag tag) {
        var matching = rules(item).stream().filter(r -> r.matches(item, hasTag, tag)).toList();
        return matching.isEmpty() ? Optional.empty() : Optional.of(combine(matching));
    }
}
