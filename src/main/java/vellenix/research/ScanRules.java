/*
 * Answers two questions over the research catalog for one player's knowledge: whether a target can
 * still be scanned, and which research entries a scan of it gives a clue of. The ResearchRules
 * built here shares the same catalog and enabled filter, so completion and prerequisites match the
 * research book. Result and Reward carry a scan's outcome back to the caller.
 */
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
    /**
     * SUCCESS: the knowledge changed and the rewards say how. KNOWN: the target was scanned before,
     * so nothing changed. NOTHING: the target has no identity to remember a scan by, so it teaches
     * nothing. OBSCURE: an aspect of the target builds on aspects the player does not know yet, so
     * nothing changed and the target can be scanned again later.
     */
    public enum Status { SUCCESS, KNOWN, NOTHING, OBSCURE }

    /**
     * What one scan or gain did: its status, a lang key for the player (empty for none) and the
     * pools that changed.
     */
    public record Result(Status status, Optional<String> message, List<Reward> rewards) {
        public Result {
            Objects.requireNonNull(status); Objects.requireNonNull(message);
            // Copying makes a Result's rewards unmodifiable; a null list or a null element throws
            // here.
            rewards = List.copyOf(rewards);
        }
    }

    /** gained is the change to the pool, pool what it holds afterwards; discovery marks a newly known aspect. */
    public record Reward(Aspect aspect, int gained, int pool, boolean discovery) {
        public Reward { Objects.requireNonNull(aspect); }
    }

    private final ResearchCatalog catalog;
    /**
     * Entries this rejects are never offered as clues, and ResearchRules is built with the same
     * filter.
     */
    private final Predicate<ResearchDefinition> enabled;
    private final ResearchRules research;

    public ScanRules(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this.catalog = catalog;
        this.enabled = enabled;
        this.research = new ResearchRules(catalog, enabled);
    }

    /** Whether scanning the target in this mode can still teach the player anything. */
    public boolean offers(PlayerKnowledge knowledge, ScanTarget target, PlayerKnowledge.ScanMode mode) {
        // An empty identity gives false, so a target with nothing to remember is never offered;
        // otherwise the knowledge decides by kind, identity and mode.
        return target.identity().filter(identity -> knowledge.canScan(target.kind(), identity, mode)).isPresent();
    }

    /**
     * The research a scan of the target gives a clue of, in catalog order: enabled entries that are
     * neither complete nor clued, whose prerequisites are met and one of whose triggers the target
     * meets. Item triggers are matched against the target's item form, creature triggers against
     * the creature that form is the egg of, aspect triggers against the target's aspects.
     */
    public List<String> clues(PlayerKnowledge knowledge, ScanTarget target) {
        // Reduced to tags, so aspect triggers match by tag string.
        List<String> aspects = target.aspects().aspects().stream().map(Aspect::tag).toList();
        // Empty when the target has no item form or that form names no creature; entity triggers
        // then never match.
        Optional<String> creature = target.clue().flatMap(ResearchClues::creature);
        // An entry must pass all three state checks before its triggers are tried. A clued entry
        // sits in the research markers as its key prefixed with "@", the form ScanTarget writes. A
        // missing trigger list counts as empty, and one matching trigger from any of the three
        // lists is enough. Catalog order is kept, so the caller's random index picks from a stable
        // list.
        return catalog.all().stream().filter(enabled)
                .filter(entry -> !research.completed(knowledge, entry.key())
                        && !knowledge.researchMarkers().contains("@" + entry.key())
                        && research.prerequisites(knowledge, entry.key()))
                .filter(entry -> entry.triggers().items().orElse(List.of()).stream()
                                .anyMatch(trigger -> target.clue().filter(clue -> clue.matches().test(trigger)).isPresent())
                        || entry.triggers().entities().orElse(List.of()).stream()
                                .anyMatch(trigger -> creature.filter(id -> ResearchClues.creatureMatches(trigger, id)).isPresent())
                        || entry.triggers().aspects().orElse(List.of()).stream().anyMatch(aspects::contains))
                .map(ResearchDefinition::key).toList();
    }

    /** Completion as the research rules judge it, so the API and the book agree. */
    public boolean completed(PlayerKnowledge knowledge, String key) {
        return research.completed(knowledge, key);
    }
}
