/*
 * Decides whether locked research may be listened to and what listening offers. options() collects
 * free entries: same-category prerequisites available now. It also walks the requirement rows
 * depth first to find every path to a step the player can act on. listen() checks eligibility and
 * takes one point of each of up to three cost aspects from a copy of the knowledge. It then stores
 * a randomly chosen step. migrate() keeps stored steps in line when keys or progress change.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntUnaryOperator;
import java.util.function.Supplier;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.config.TCConfig;

/**
 * Listening guidance. For research the player cannot take up yet, the book lists the direct
 * prerequisites on the same page that can be researched now, for free. Otherwise the player pays a
 * few aspect points to "listen": guidance follows unmet prerequisites down until research that can
 * be taken up, or a condition to meet (a scan that gives a clue), and remembers that one step
 * (knowledge.guidance(): research key to step id) until it is done.
 */
public final class ResearchGuidance {
    private ResearchGuidance() {}

    /** Longest chain followed; deeper prerequisites are not suggested. */
    private static final int DEPTH = 8;

    /** A chain of requirements from the research down to condition, the step to take; depth counts its rows. */
    public record Path(List<ResearchRequirementData.Entry> steps) {
        public Path { steps = List.copyOf(steps); }
        /**
         * Throws on an empty path; collect always adds the row it is on, so every path it builds
         * has at least one step.
         */
        public ResearchRequirementData.Entry condition() { return steps.get(steps.size() - 1); }
        public int depth() { return steps.size(); }
    }

    /** free: direct prerequisites to take up now; paths: every unfinished step guidance may give. */
    public record Options(List<ResearchRequirementData.Entry> free, List<Path> paths) {
        public Options {
            free = List.copyOf(free);
            paths = List.copyOf(paths);
        }

        /** The step remembered for the research, while it is still unfinished. */
        public Optional<Path> current(String key, PlayerKnowledge knowledge) {
            // Matched by step id against the freshly computed paths, so a remembered step that is
            // finished or no longer reachable gives empty.
            String remembered = knowledge.guidance().get(key);
            return remembered == null ? Optional.empty()
                    : paths.stream().filter(path -> path.condition().id().equals(remembered)).findFirst();
        }
    }

    public static boolean enabled() {
        return TCConfig.SERVER.revival.listeningGuidance.get();
    }

    /** Enabled research the player has not completed and cannot take up: prerequisites unmet, or hidden without its clue. */
    public static boolean blocked(ResearchDefinition research, PlayerKnowledge knowledge, ResearchCatalog catalog) {
        // Missing knowledge or disabled research is never blocked, and so can never be listened
        // to.
        if (knowledge == null || !ResearchCatalogs.enabled(research)) return false;
        ResearchRules rules = new ResearchRules(catalog, ResearchCatalogs::enabled);
        // Completed research is never blocked, even when its prerequisites are unmet now.
        if (rules.completed(knowledge, research.key())) return false;
        // Hidden or lost research with triggers stays blocked until its "@" clue is held, even
        // when every prerequisite is met.
        return !rules.prerequisites(knowledge, research.key()) || needsClue(research, knowledge);
    }

    /** Blocked research that is neither a tutorial nor a mirror may be listened to. */
    public static boolean eligible(ResearchDefinition research, PlayerKnowledge knowledge, ResearchCatalog catalog) {
        return !research.tutorial() && !research.mirror() && blocked(research, knowledge, catalog);
    }

    public static Options options(ResearchDefinition research, PlayerKnowledge knowledge, ResearchCatalog catalog,
            Function<ResearchDefinition, List<ResearchRequirementData.Entry>> rows) {
        ResearchRules rules = new ResearchRules(catalog, ResearchCatalogs::enabled);
        List<ResearchRequirementData.Entry> free = new ArrayList<>();
        for (ResearchRequirementData.Entry row : rows.apply(research)) {
            // Only research rows can be free; trigger conditions are offered through paths.
            if (row.requirement().kind() != ResearchRequirements.Kind.RESEARCH) continue;
            String key = row.requirement().key();
            // The parent must exist in the same category and be available now; a key the catalog
            // lacks is skipped.
            if (catalog.find(key).filter(parent -> parent.category().equals(research.category())).isPresent()
                    && available(key, knowledge, catalog, rules)) free.add(row);
        }
        List<Path> paths = new ArrayList<>();
        // trail and visited start empty on each call, so every walk is independent of earlier
        // ones.
        collect(research, knowledge, catalog, rules, rows, new ArrayList<>(), new HashSet<>(), paths);
        return new Options(free, paths);
    }

    /** One point of each of the first three aspects of the research's cost (a note's starting aspects). */
    public static List<String> cost(ResearchDefinition research) {
        // Takes the first three keys in the map's iteration order; research with fewer aspects
        // costs fewer points, and with none it costs nothing.
        return research.aspects().keySet().stream().limit(3).toList();
    }

    /**
     * Remembered steps are kept in their current form: research keys canonical, and a step that is no
     * longer among the research's unfinished steps (data or progress changed) replaced by the first
     * step guidance would give now. True when something was rewritten.
     */
    public static boolean migrate(PlayerKnowledge knowledge, ResearchCatalog catalog, Supplier<ResearchRequirementData> data) {
        boolean changed = false;
        // Loops over a copy because the body forgets and remembers entries in the same guidance
        // map.
        for (Map.Entry<String, String> entry : Map.copyOf(knowledge.guidance()).entrySet()) {
            // Looks research up by the canonical key, so an alias finds its research; a key that
            // finds nothing is left as it is.
            Optional<ResearchDefinition> research = catalog.find(ResearchRequirements.canonical(entry.getKey()));
            if (research.isEmpty()) continue;
            Options options = options(research.get(), knowledge, catalog, data.get()::rows);
            boolean current = options.paths().stream().anyMatch(path -> path.condition().id().equals(entry.getValue()));
            boolean alias = !research.get().key().equals(entry.getKey());
            // Nothing is rewritten when the stored key is already canonical and its step is still
            // current, or when no step is left to offer in its place.
            if (!alias && (current || options.paths().isEmpty())) continue;
            // An alias entry moves under the canonical key. Example: alias OLD with a stale step,
            // paths [A, B]: OLD is forgotten and the canonical key gets A.
            if (alias) knowledge.forgetGuidance(entry.getKey());
            knowledge.rememberGuidance(research.get().key(), current || options.paths().isEmpty()
                    ? entry.getValue() : options.paths().get(0).condition().id());
            changed = true;
        }
        return changed;
    }

    /**
     * Pays the cost and remembers one unfinished step, picked at random. Refused while a remembered
     * step is unfinished, for research that is not eligible or has nothing to follow, and when an
     * aspect of the cost is unknown or empty.
     */
    public static ResearchBookActions.Result listen(ResearchDefinition research, PlayerKnowledge knowledge, ResearchCatalog catalog,
            AspectCatalog aspects, Supplier<ResearchRequirementData> data, IntUnaryOperator random) {
        // Checks run in this order: eligibility, then something to follow and no unfinished
        // remembered step, then aspects; every refusal except the aspect check is LOCKED.
        if (!eligible(research, knowledge, catalog)) return ResearchBookActions.Result.rejected(ResearchBookActions.Rejection.LOCKED);
        Options options = options(research, knowledge, catalog, data.get()::rows);
        if (options.paths().isEmpty() || options.current(research.key(), knowledge).isPresent())
            return ResearchBookActions.Result.rejected(ResearchBookActions.Rejection.LOCKED);
        // Every cost aspect is checked before anything is paid, so a refusal changes nothing.
        for (String tag : cost(research)) {
            Aspect aspect = aspects.require(tag);
            if (!knowledge.knows(aspect) || knowledge.poolAmount(aspect) < 1)
                return ResearchBookActions.Result.rejected(ResearchBookActions.Rejection.ASPECTS);
        }
        // Payment and the new step go on next, which is returned inside the Change rather than
        // written into knowledge here.
        PlayerKnowledge next = knowledge.copy();
        cost(research).forEach(tag -> next.changePool(aspects.require(tag), -1));
        // random gets the number of paths and must return an index below it; the path at that
        // index is the one remembered.
        Path path = options.paths().get(random.applyAsInt(options.paths().size()));
        next.rememberGuidance(research.key(), path.condition().id());
        return new ResearchBookActions.Result(Optional.of(new ResearchBookActions.Change(next, List.of(), List.of())), Optional.empty());
    }

    /**
     * Depth first over unmet requirements: unmet research that can be taken up ends a path, research
     * that cannot is followed further; a trigger ends a path while the research it belongs to still
     * lacks its clue.
     */
    private static void collect(ResearchDefinition research, PlayerKnowledge knowledge, ResearchCatalog catalog, ResearchRules rules,
            Function<ResearchDefinition, List<ResearchRequirementData.Entry>> rows, List<ResearchRequirementData.Entry> trail,
            Set<String> visited, List<Path> paths) {
        // Stops once the trail holds 8 rows, and visits each research at most once per walk, so
        // prerequisite cycles end and research reached twice adds its paths only the first time.
        if (trail.size() >= DEPTH || !visited.add(research.key())) return;
        for (ResearchRequirementData.Entry row : rows.apply(research)) {
            List<ResearchRequirementData.Entry> steps = new ArrayList<>(trail);
            steps.add(row);
            if (row.requirement().kind() != ResearchRequirements.Kind.RESEARCH) {
                // Each non-research row is a separate candidate step; research that already holds
                // its clue offers none of them.
                if (needsClue(research, knowledge)) paths.add(new Path(steps));
                continue;
            }
            Optional<ResearchDefinition> parent = catalog.find(row.requirement().key()).filter(ResearchCatalogs::enabled);
            // A missing, disabled or completed parent is no step at all.
            if (parent.isEmpty() || rules.completed(knowledge, parent.get().key())) continue;
            if (available(parent.get().key(), knowledge, catalog, rules)) paths.add(new Path(steps));
            else collect(catalog.original(parent.get().key()), knowledge, catalog, rules, rows, steps, visited, paths);
        }
    }

    /** Research the player can take up now: incomplete, prerequisites met and shown in the book. */
    private static boolean available(String key, PlayerKnowledge knowledge, ResearchCatalog catalog, ResearchRules rules) {
        // Visibility is checked each call through a new ResearchBookActions over the TCAspects
        // catalog, so it applies the book's own visibility rule.
        return !rules.completed(knowledge, key) && rules.prerequisites(knowledge, key)
                && catalog.find(key).filter(entry -> new ResearchBookActions(vellenix.aspect.TCAspects.catalog(), catalog,
                        ResearchCatalogs::enabled).visible(knowledge, entry)).isPresent();
    }

    private static boolean needsClue(ResearchDefinition research, PlayerKnowledge knowledge) {
        // A clue is needed only for research flagged hidden or lost that has triggers and lacks
        // its "@" marker.
        return (research.has(ResearchDefinition.Flag.HIDDEN) || research.has(ResearchDefinition.Flag.LOST))
                && research.triggers().present() && !knowledge.researchMarkers().contains("@" + research.key());
    }
}
