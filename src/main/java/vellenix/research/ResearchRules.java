/*
 * Answers completion and prerequisite questions from a player's markers over one catalog, and
 * describes what a scanned item offers item triggers. Every check first looks the key up among the
 * enabled entries. A mirror is judged by the marker of its original.
 */
package vellenix.research;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.recipe.RecipeAspectData;

/** The rules research follows: completion and prerequisites over one catalog, and scan clues. */
public final class ResearchRules {
    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;

    public ResearchRules(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this.catalog = Objects.requireNonNull(catalog);
        this.enabled = Objects.requireNonNull(enabled);
    }

    /** An enabled entry counts as complete when its original (itself, unless it mirrors one) is marked. */
    public boolean completed(PlayerKnowledge knowledge, String key) {
        // Unknown or disabled keys give false. An enabled mirror is complete once its original's
        // marker exists; this line does not check whether the original itself is enabled.
        return catalog.find(key).filter(enabled)
                .map(entry -> knowledge.researchMarkers().contains(catalog.original(key).key()))
                .orElse(false);
    }

    /**
     * Met when every enabled parent and hidden parent is complete and, if any-of parents are listed,
     * one of them is. Disabled parents do not block; an unknown or disabled entry has none met.
     */
    public boolean prerequisites(PlayerKnowledge knowledge, String key) {
        Optional<ResearchDefinition> entry = catalog.find(key).filter(enabled);
        if (entry.isEmpty()) return false;
        ResearchDefinition research = entry.get();
        // Parents the catalog lacks or disables are filtered out first, so an entry whose parents
        // are all missing has this part met.
        boolean all = java.util.stream.Stream.concat(research.parents().stream(), research.hiddenParents().stream())
                .filter(parent -> catalog.find(parent).filter(enabled).isPresent())
                .allMatch(parent -> completed(knowledge, parent));
        // An any-of list is met by any one completed parent. An unknown or disabled parent never
        // counts, so a list made only of such parents is never met.
        return all && (research.parentsAny().isEmpty()
                || research.parentsAny().stream().anyMatch(parent -> completed(knowledge, parent)));
    }

    /**
     * What a scanned object offers research item triggers, which are written as TC4 stacks: its
     * modern item id, its legacy key, the item tags it is in and its tag. A block known only by
     * its legacy key has no item and no tags.
     */
    public record ItemClue(Optional<String> item, Optional<RecipeAspectData.Key> legacy, Set<String> tags, Optional<CompoundTag> nbt) {
        /** The tag is copied in and out, so a clue does not follow later changes to the stack. */
        public ItemClue {
            // item and legacy must be non-null Optionals; tags is copied into an unmodifiable set,
            // and the copy fails on null entries.
            Objects.requireNonNull(item); Objects.requireNonNull(legacy);
            tags = Set.copyOf(tags);
            nbt = nbt.map(CompoundTag::m_6426_);
        }

        @Override
        public Optional<CompoundTag> nbt() { return nbt.map(CompoundTag::m_6426_); }

        /** Which research item triggers this item form meets. */
        public Predicate<ResearchDefinition.Stack> matches() { return trigger -> ResearchClues.matches(trigger, this); }
    }
}
