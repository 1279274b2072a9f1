package vellenix.research;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import vellenix.aspect.Aspect;

/**
 * The rules scans and research-point gains follow over the server's research catalog, and the
 * outcome they report to the player.
 */
public final class ScanRules {
    /** SUCCESS: the knowledge changed and the rewards say how. */
    public enum Status { SUCCESS }

    /**
     * What one scan or gain did: its status, a lang key for the player (empty for none) and the
     * pools that changed.
     */
    public record Result(Status status, Optional<String> message, List<Reward> rewards) {
        public Result {
            Objects.requireNonNull(status); Objects.requireNonNull(message);
            rewards = List.copyOf(rewards);
        }
    }

    /** gained is the change to the pool, pool what it holds afterwards; discovery marks a newly known aspect. */
    public record Reward(Aspect aspect, int gained, int pool, boolean discovery) {
        public Reward { Objects.requireNonNull(aspect); }
    }

    private final ResearchRules research;

    public ScanRules(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this.research = new ResearchRules(catalog, enabled);
    }

    /** Completion as the research rules judge it, so the API and the book agree. */
    public boolean completed(PlayerKnowledge knowledge, String key) {
        return research.completed(knowledge, key);
    }
}
