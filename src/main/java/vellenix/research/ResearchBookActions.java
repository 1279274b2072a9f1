/*
 * Decides the research book's actions against the catalog and one player's knowledge. visible
 * gates lookups, ResearchRules answers completion and prerequisite questions, and
 * ResearchProgression applies completions to a copy each action makes, so a rejection leaves the
 * caller's knowledge untouched. Actions return a Change to commit, or, for reads and purchases, a
 * Result that may hold a Rejection. The checks run in a fixed order, so the first failing check
 * names the rejection.
 */
package vellenix.research;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

import thaumcraft.api.research.ResearchCategories;

/**
 * What the research book can do to one player's knowledge, computed on a copy: nothing is stored
 * here, the caller commits the returned knowledge.
 */
public class ResearchBookActions {
    /** NOTE: the research is learned through a research note; PURCHASE: bought with aspects. */
    public enum Route { NOTE, PURCHASE }

    /**
     * HIDDEN: unknown, disabled or not visible; MIRROR: a mirror row (its original is learned);
     * COMPLETE: already known; LOCKED: prerequisites unmet (or, for listening, nothing to follow or a
     * clue still open); NOTE: learned through a note at this difficulty; ASPECTS: too few aspects.
     */
    public enum Rejection { HIDDEN, MIRROR, COMPLETE, LOCKED, NOTE, ASPECTS }

    /** The new knowledge, the research it completed and the aspect tags it discovered. */
    public record Change(PlayerKnowledge knowledge, List<ResearchProgression.Completion> completions, List<String> discovered) {
        public Change {
            completions = List.copyOf(completions);
            discovered = List.copyOf(discovered);
        }

        /**
         * A change that completed nothing and discovered nothing counts as unchanged, even though
         * a knowledge copy was made.
         */
        public boolean changed() { return !completions.isEmpty() || !discovered.isEmpty(); }
    }

    public record Result(Optional<Change> change, Optional<Rejection> rejection) {
        /**
         * A rejection never carries a change. A Result with neither field present also occurs when
         * completeTrusted returns empty.
         */
        static Result rejected(Rejection rejection) { return new Result(Optional.empty(), Optional.of(rejection)); }
    }

    private final AspectCatalog aspects;
    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;
    private final ResearchRules rules;
    private final ResearchProgression progression;

    public ResearchBookActions(AspectCatalog aspects, ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this.aspects = aspects;
        this.catalog = catalog;
        this.enabled = enabled;
        // Rules and progression share this catalog and enabled predicate, so all three agree on
        // which research exists.
        this.rules = new ResearchRules(catalog, enabled);
        this.progression = new ResearchProgression(catalog, enabled);
    }

    /**
     * Research at difficulty -1 is bought; at 0 only SECONDARY research is; at 1 everything is
     * learned through notes (the browser draws purchase frames by the same rule).
     */
    public static Route route(ResearchDefinition research, int difficulty) {
        // && binds tighter than ||: difficulty -1 buys everything, 0 buys SECONDARY research only,
        // and any other value, such as 1 or 2, routes through notes.
        return difficulty == -1 || difficulty == 0 && research.has(ResearchDefinition.Flag.SECONDARY)
                ? Route.PURCHASE : Route.NOTE;
    }

    /**
     * Whether the book shows the entry, by the browser's rule: an enabled tutorial always; other
     * entries need the ELDRITCH gate and no VIRTUAL flag, and are shown when complete, clued, or
     * neither LOST nor HIDDEN (CONCEALED ones once revealed).
     */
    public boolean visible(PlayerKnowledge knowledge, ResearchDefinition research) {
        if (!enabled.test(research)) return false;
        ResearchDefinition original = catalog.original(research.key());
        // The tutorial test reads the original entry and comes before the ELDRITCH gate, so a row
        // whose original is a tutorial shows even without ELDRITCHMINOR.
        if (original.tutorial()) return true;
        if (research.category().equals("ELDRITCH") && !knowledge.researchMarkers().contains("ELDRITCHMINOR")) return false;
        if (research.has(ResearchDefinition.Flag.VIRTUAL)) return false;
        // A completed entry, or one with an "@"+key marker, shows even when LOST or HIDDEN,
        // because those flags are tested only after this.
        if (rules.completed(knowledge, research.key()) || knowledge.researchMarkers().contains("@" + research.key())) return true;
        if (research.has(ResearchDefinition.Flag.LOST) || research.has(ResearchDefinition.Flag.HIDDEN)) return false;
        // Revealing a CONCEALED entry uses the prerequisites of its original, not those of the row
        // itself.
        return !research.has(ResearchDefinition.Flag.CONCEALED) || ResearchCategories.revealed(research.key(),
                key -> rules.completed(knowledge, key), rules.prerequisites(knowledge, original.key()));
    }

    /**
     * Opening grants the automatic research the player lacks. A cheat book, where allowed, also
     * completes every enabled entry and discovers every aspect.
     */
    public Change open(PlayerKnowledge knowledge, boolean cheat, boolean allowCheat, boolean disableWarp) {
        PlayerKnowledge next = knowledge.copy();
        // Automatic unlocks run on the copy first, so their completions lead the list.
        List<ResearchProgression.Completion> completions = new ArrayList<>(progression.unlockAutomatic(next, disableWarp));
        List<String> discovered = new ArrayList<>();
        // Both flags are needed; a cheat book where cheats are not allowed acts like a normal one.
        if (cheat && allowCheat) {
            for (ResearchDefinition research : catalog.all())
                if (enabled.test(research)) progression.completeTrusted(next, research.key(), disableWarp).ifPresent(completions::add);
            // Only aspects for which discover returns true are reported.
            for (Aspect aspect : aspects.all()) if (next.discover(aspect)) discovered.add(aspect.tag());
        }
        return new Change(next, completions, discovered);
    }

    /**
     * Completes the research and, depth first, every parent it needs, without warp: a creative
     * player skipping research is not taking forbidden knowledge in.
     */
    public Change completeCreative(PlayerKnowledge knowledge, String key) {
        PlayerKnowledge next = knowledge.copy();
        List<ResearchProgression.Completion> completions = new ArrayList<>();
        ArrayDeque<String> pending = new ArrayDeque<>();
        // Push and pop make this a stack: the requested key completes first, then its first parent
        // and that parent's whole ancestry, and only then the next parent.
        pending.push(key);
        List<String> seen = new ArrayList<>();
        while (!pending.isEmpty()) {
            String current = pending.pop();
            // seen keeps cycles and shared ancestors from being completed or expanded twice.
            if (seen.contains(current)) continue;
            seen.add(current);
            Optional<ResearchDefinition> research = catalog.find(current).filter(enabled);
            // Unknown or disabled keys are skipped together with their ancestry, because their
            // parents are never pushed.
            if (research.isEmpty()) continue;
            progression.completeTrusted(next, current, true).ifPresent(completions::add);
            ResearchDefinition original = catalog.original(current);
            List<String> parents = new ArrayList<>(original.parents());
            parents.addAll(original.hiddenParents());
            // Pushing in reverse pops parents in listed order, with parents before hidden parents:
            // for parents [A, B] and hidden [C], A is popped first, and B only after A's ancestry.
            for (int index = parents.size() - 1; index >= 0; index--) pending.push(parents.get(index));
        }
        return new Change(next, completions, List.of());
    }

    /** A visible tutorial whose prerequisites are met is learned by reading it. */
    public Result readTutorial(PlayerKnowledge knowledge, String key) {
        // A key that is not a tutorial, or not visible, is rejected as HIDDEN either way.
        Optional<ResearchDefinition> research = catalog.find(key).filter(entry -> entry.tutorial() && visible(knowledge, entry));
        if (research.isEmpty()) return Result.rejected(Rejection.HIDDEN);
        if (rules.completed(knowledge, key)) return Result.rejected(Rejection.COMPLETE);
        if (!rules.prerequisites(knowledge, key)) return Result.rejected(Rejection.LOCKED);
        PlayerKnowledge next = knowledge.copy();
        // Reading never brings warp, because completeTrusted receives disableWarp true.
        return new Result(progression.completeTrusted(next, key, true)
                .map(completion -> new Change(next, List.of(completion), List.of())), Optional.empty());
    }

    /**
     * Buys available research with the player's aspect pools: each aspect of its cost must be
     * known and cover the amount; the pools are lowered by the cost.
     */
    public Result purchase(PlayerKnowledge knowledge, String key, int difficulty, boolean disableWarp) {
        Optional<ResearchDefinition> found = catalog.find(key).filter(entry -> visible(knowledge, entry));
        if (found.isEmpty()) return Result.rejected(Rejection.HIDDEN);
        ResearchDefinition research = found.get();
        // The check order decides the reported reason; for example, a visible mirror row answers
        // MIRROR even when it is complete.
        if (research.mirror()) return Result.rejected(Rejection.MIRROR);
        if (rules.completed(knowledge, key)) return Result.rejected(Rejection.COMPLETE);
        if (!rules.prerequisites(knowledge, key)) return Result.rejected(Rejection.LOCKED);
        if (route(research, difficulty) == Route.NOTE) return Result.rejected(Rejection.NOTE);
        for (Map.Entry<String, Integer> cost : research.aspects().entrySet()) {
            Aspect aspect = aspects.require(cost.getKey());
            // All costs are checked before any pool changes, so one failing aspect leaves every
            // pool as it was; for example, a cost of 3 against a pool of 2 gives ASPECTS.
            if (!knowledge.knows(aspect) || knowledge.poolAmount(aspect) < cost.getValue()) return Result.rejected(Rejection.ASPECTS);
        }
        PlayerKnowledge next = knowledge.copy();
        // Pools are lowered on the copy only; for example, a pool of 5 with a cost of 3 leaves 2.
        research.aspects().forEach((tag, amount) -> next.changePool(aspects.require(tag), -amount));
        return new Result(progression.completeTrusted(next, key, disableWarp)
                .map(completion -> new Change(next, List.of(completion), List.of())), Optional.empty());
    }
}
