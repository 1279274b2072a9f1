package vellenix.research;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import vellenix.aspect.AspectAmounts;

/**
 * One scannable thing as the server resolved it. Continuity tells whether a running scan still
 * looks at the same thing; identity is what the scan is remembered by (empty: nothing to
 * remember); clue is the item form research triggers are matched against.
 */
public record ScanTarget(Continuity continuity, PlayerKnowledge.ScanKind kind, Optional<String> identity,
                         AspectAmounts aspects, Optional<ResearchRules.ItemClue> clue) {
    public sealed interface Continuity permits Block, Entity, Phenomenon {}

    /** A block state or item form, by its id (or state text) and legacy metadata. */
    public record Block(String id, int metadata) implements Continuity {}

    /** A live entity, followed by its UUID. */
    public record Entity(UUID uuid) implements Continuity {}

    /** Something that is neither object nor creature, such as an aura node. */
    public record Phenomenon(String key) implements Continuity {}

    public ScanTarget(Continuity continuity, PlayerKnowledge.ScanKind kind, Optional<String> identity, AspectAmounts aspects) {
        this(continuity, kind, identity, aspects, Optional.empty());
    }

    /** The aspects are copied in and out, so neither the resolver nor a reader can change a target. */
    public ScanTarget {
        Objects.requireNonNull(continuity); Objects.requireNonNull(kind);
        Objects.requireNonNull(identity); Objects.requireNonNull(clue);
        aspects = aspects.copy();
    }

    @Override
    public AspectAmounts aspects() { return aspects.copy(); }
}
