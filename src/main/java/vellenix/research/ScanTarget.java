/*
 * Holds one resolved scan target and applies a finished scan to a player's knowledge.
 * completeWithClue checks in turn that the target has an identity, that it can still be scanned in
 * this mode, and that every aspect is known or has known parents; only then does it grow the
 * pools, remember the scan, and draw one clue from ScanRules.clues. The knowledge is changed in
 * place, so the caller commits it.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;

/**
 * One scannable thing as the server resolved it. Continuity tells whether a running scan still
 * looks at the same thing; identity is what the scan is remembered by (empty: nothing to
 * remember); clue is the item form research triggers are matched against.
 */
public record ScanTarget(Continuity continuity, PlayerKnowledge.ScanKind kind, Optional<String> identity,
                         AspectAmounts aspects, Optional<ResearchRules.ItemClue> clue) {
    /**
     * ScanProgress compares these with equals; as records they compare by value, so two lookups of
     * the same block form or entity count as the same target.
     */
    public sealed interface Continuity permits Block, Entity, Phenomenon {}

    /** A block state or item form, by its id (or state text) and legacy metadata. */
    public record Block(String id, int metadata) implements Continuity {}

    /** A live entity, followed by its UUID. */
    public record Entity(UUID uuid) implements Continuity {}

    /** Something that is neither object nor creature, such as an aura node. */
    public record Phenomenon(String key) implements Continuity {}

    public ScanTarget(Continuity continuity, PlayerKnowledge.ScanKind kind, Optional<String> identity, AspectAmounts aspects) {
        // Without a clue, item and entity triggers can never match; only aspect triggers can.
        this(continuity, kind, identity, aspects, Optional.empty());
    }

    /** The aspects are copied in and out, so neither the resolver nor a reader can change a target. */
    public ScanTarget {
        Objects.requireNonNull(continuity); Objects.requireNonNull(kind);
        Objects.requireNonNull(identity); Objects.requireNonNull(clue);
        // A null aspects throws here through the copy call.
        aspects = aspects.copy();
    }

    @Override
    public AspectAmounts aspects() { return aspects.copy(); }

    /** What one completed scan did to the knowledge, and the key of the research it gave a clue of. */
    public record Completion(ScanRules.Result scan, Optional<String> clue) {
        public Completion { Objects.requireNonNull(scan); Objects.requireNonNull(clue); }
    }

    /**
     * Applies a finished scan to the knowledge (a copy the caller commits): every aspect of the
     * target is discovered and its pool grows by the target's amount, remembered under the mode's
     * prefix, and one research whose clue the target gives (drawn with random) is clued. Past the
     * soft cap a pool grows at half the rate, rounded up, so each scanned aspect still adds a
     * point. A target scanned before, one without an identity and one with an aspect whose
     * components the player does not know change nothing.
     */
    public Completion completeWithClue(PlayerKnowledge knowledge, AspectCatalog catalog, PlayerKnowledge.ScanMode mode,
                                       int softCap, ScanRules rules, IntUnaryOperator random) {
        if (identity.isEmpty())
            return new Completion(new ScanRules.Result(ScanRules.Status.NOTHING, Optional.of("tc.unknownobject"), List.of()), Optional.empty());
        if (!knowledge.canScan(kind, identity.get(), mode))
            return new Completion(new ScanRules.Result(ScanRules.Status.KNOWN, Optional.of("tc.knownobject"), List.of()), Optional.empty());
        // Tags are looked up again, so aspects resolved before a reload count as the catalog's own.
        List<Aspect> scanned = aspects.alphabetical();
        // Each aspect is judged in its current catalog form. An aspect the catalog no longer has
        // is skipped here and in the loop below, so it neither blocks the scan nor earns a reward.
        // Checking every aspect before touching any pool keeps an OBSCURE scan from being half
        // applied.
        if (scanned.stream().map(aspect -> catalog.find(aspect.tag())).flatMap(Optional::stream)
                .anyMatch(aspect -> !knowledge.knows(aspect) && !knowledge.knowsParents(aspect)))
            return new Completion(new ScanRules.Result(ScanRules.Status.OBSCURE, Optional.of("tc.discoveryerror"), List.of()), Optional.empty());
        List<ScanRules.Reward> rewards = new ArrayList<>();
        for (Aspect original : scanned) {
            Optional<Aspect> found = catalog.find(original.tag());
            if (found.isEmpty()) continue;
            Aspect aspect = found.get();
            // The amount is read with the original aspect, the one aspects was built with, rather
            // than the catalog's look-up.
            int amount = aspects.amount(original);
            int before = knowledge.poolAmount(aspect);
            // With a cap of 100, a pool of 98 and 6 to gain: 2 up to the cap, then (4 + 1) / 2 = 2.
            int full = Math.max(0, Math.min(amount, softCap - before));
            int gain = full + (amount - full + 1) / 2;
            boolean discovery = knowledge.discover(aspect);
            knowledge.changePool(aspect, gain);
            // gained is measured from the pool itself, so it reports what changePool did rather
            // than the requested gain.
            rewards.add(new ScanRules.Reward(aspect, knowledge.poolAmount(aspect) - before, knowledge.poolAmount(aspect), discovery));
        }
        // Clues are drawn after the scan is remembered and the pools changed, so they are judged
        // against the knowledge as this scan left it.
        knowledge.rememberScan(kind, mode.key(identity.get()));
        List<String> clues = rules.clues(knowledge, this);
        // random must return a value in [0, n); with no clues it is not called.
        Optional<String> clue = clues.isEmpty() ? Optional.empty() : Optional.of(clues.get(random.applyAsInt(clues.size())));
        // The "@" marker makes ScanRules.clues leave this entry out later, so the same research is
        // not clued twice.
        clue.ifPresent(key -> knowledge.rememberResearch("@" + key));
        return new Completion(new ScanRules.Result(ScanRules.Status.SUCCESS, Optional.empty(), rewards), clue);
    }
}
