package vellenix.research;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.recipe.RecipeAspectData;

/** The rules research follows. */
public final class ResearchRules {
    private ResearchRules() {}

    /**
     * What a scanned object offers research item triggers, which are written as TC4 stacks: its
     * modern item id, its legacy key, the item tags it is in and its tag. A block known only by
     * its legacy key has no item and no tags.
     */
    public record ItemClue(Optional<String> item, Optional<RecipeAspectData.Key> legacy, Set<String> tags, Optional<CompoundTag> nbt) {
        /** The tag is copied in and out, so a clue does not follow later changes to the stack. */
        public ItemClue {
            Objects.requireNonNull(item); Objects.requireNonNull(legacy);
            tags = Set.copyOf(tags);
            nbt = nbt.map(CompoundTag::m_6426_);
        }

        @Override
        public Optional<CompoundTag> nbt() { return nbt.map(CompoundTag::m_6426_); }
    }
}
