/*
 * Computes the research table's actions on copies: writing or erasing note cells, making compound
 * aspects and duplicating finished notes. Each action checks its inputs, copies the player's
 * knowledge and the table's bonus set, and spends from those copies. It returns either a Change or
 * a refusal that leaves every input untouched. Bonus aspects of the table are spent before the
 * player's pool. Completion runs through ResearchProgression, so warp and markers follow the usual
 * grant rules.
 */
package vellenix.research;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.config.TCConfig;

/**
 * What the research table can do with the note on it and one player's knowledge, computed on
 * copies: the caller commits the returned knowledge and then writes the table.
 */
public class ResearchTableActions {
    /**
     * The table as an action finds it: the note in its notes slot (empty for none), how many notes
     * that stack holds, the ink left in its scribing tools and the bonus aspects its surroundings
     * offer.
     */
    public record State(Optional<ResearchNote> note, int noteCount, int ink, Set<String> bonuses) {
        public State {
            Objects.requireNonNull(note);
            // Copied so the record owns its bonus set; a null bonus makes the copy throw.
            bonuses = Set.copyOf(new LinkedHashSet<>(bonuses));
        }
    }

    /**
     * What an accepted action did: the table and knowledge after it, the paper and ink sacs it used
     * from the player's inventory, the pitch of the sound it makes (empty for none), whether it
     * completed the note's research, and the aspect pool it changed, if any.
     */
    public record Change(State table, PlayerKnowledge knowledge, int paper, int inkSac, Optional<Float> orbPitch,
                         boolean completedNow, Optional<ScanRules.Reward> reward) {
        public Change {
            // Absent values are written as empty Optionals, never null, so callers can read every
            // field directly.
            Objects.requireNonNull(table); Objects.requireNonNull(knowledge);
            Objects.requireNonNull(orbPitch); Objects.requireNonNull(reward);
        }
    }

    /** The change of an accepted action; empty when the action was refused and nothing happened. */
    public record Result(Optional<Change> change) {
        public Result { Objects.requireNonNull(change); }

        public boolean accepted() { return change.isPresent(); }

        static Result refused() { return new Result(Optional.empty()); }
    }

    private final AspectCatalog aspects;
    private final ResearchNotes notes;
    private final ResearchProgression progression;

    public ResearchTableActions(AspectCatalog aspects, ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this.aspects = aspects;
        this.notes = new ResearchNotes(aspects);
        this.progression = new ResearchProgression(catalog, enabled);
    }

    /**
     * Writes the aspect into an empty cell of an unfinished note, or erases a written cell (a null
     * aspect) for free. Writing takes one ink and one point of the aspect, which a bonus aspect of
     * the table pays instead of the player's pool while it lasts. The write that links the anchors
     * completes the note and its research.
     */
    public Result place(State state, PlayerKnowledge knowledge, ResearchHex hex, @Nullable String aspect, Supplier<Float> random) {
        // An empty slot, or a count below one, is refused before any cell lookup.
        if (state.note().isEmpty() || state.noteCount() < 1) return Result.refused();
        ResearchNote note = state.note().get();
        ResearchNote.Cell cell = note.cells().get(hex);
        // The hex must lie on the note. Erasing needs an occupied cell and writing needs an empty
        // one; otherwise nothing happens.
        if (cell == null || (aspect == null) != cell.occupied()) return Result.refused();
        // The note is written first, but the result is kept only if the ink and aspect checks
        // below also pass.
        Optional<ResearchNote> written = notes.place(note, hex, aspect);
        if (written.isEmpty()) return Result.refused();
        PlayerKnowledge next = knowledge.copy();
        Set<String> bonuses = new LinkedHashSet<>(state.bonuses());
        int ink = state.ink();
        if (aspect != null) {
            Optional<Aspect> found = aspects.find(aspect);
            if (found.isEmpty() || !next.knows(found.get()) || ink < 1) return Result.refused();
            // The bonus is spent first. Only when the table has no such bonus is one point taken
            // from the copied pool, and a failed take refuses the action.
            if (!bonuses.remove(found.get().tag()) && !next.changePool(found.get(), -1)) return Result.refused();
            ink--;
        }
        // Completes only when this write finishes the note and the grant reports a change, so a
        // note whose research the player already has gives false. The grant goes into the same
        // knowledge copy.
        boolean completed = written.get().complete()
                && progression.completeTrusted(next, note.key(), TCConfig.SERVER.disableWarp.get()).isPresent();
        // Writing sounds a little higher or lower each time; erasing is silent.
        Optional<Float> pitch = aspect == null ? Optional.empty() : Optional.of(0.7F + random.get() * 0.6F);
        // The pitch above is 0.7 plus 0.6 times the random value, so a random value of 0.5 gives
        // 1.0. The change reports no paper or ink sacs used.
        return new Result(Optional.of(new Change(new State(written, state.noteCount(), ink, bonuses), next, 0, 0,
                pitch, completed, Optional.empty())));
    }

    /**
     * Makes one point of a known compound aspect out of one point of each of its two components.
     */
    public Result synthesize(State state, PlayerKnowledge knowledge, String aspect, int softCap) {
        Optional<Aspect> target = aspect == null ? Optional.empty() : aspects.find(aspect);
        // Only a known aspect with exactly two components can be synthesized; a null name is
        // refused.
        if (target.isEmpty() || target.get().components().size() != 2 || !knowledge.knows(target.get())) return Result.refused();
        Optional<Aspect> first = aspects.find(target.get().components().get(0)), second = aspects.find(target.get().components().get(1));
        if (first.isEmpty() || second.isEmpty()) return Result.refused();
        return make(state, knowledge, target.get(), first.get(), second.get(), softCap);
    }

    /**
     * Combines one point of each of two known aspects into one point of the compound they make;
     * a compound new to the player is discovered this way.
     */
    public Result combine(State state, PlayerKnowledge knowledge, String first, String second, int softCap) {
        Optional<Aspect> one = first == null ? Optional.empty() : aspects.find(first), other = second == null ? Optional.empty() : aspects.find(second);
        if (one.isEmpty() || other.isEmpty()) return Result.refused();
        // make checks that the player knows the two parts, but the compound itself may still be
        // new. Two aspects that form no compound are refused.
        Optional<Aspect> compound = aspects.combine(one.get(), other.get());
        if (compound.isEmpty()) return Result.refused();
        return make(state, knowledge, compound.get(), one.get(), other.get(), softCap);
    }

    /**
     * Each component is paid by a bonus aspect of the table while it lasts, else from the pool. As
     * in scanning, past the soft cap a pool grows at half the rate rounded up, which for the single
     * point made here is still one.
     */
    private Result make(State state, PlayerKnowledge knowledge, Aspect result, Aspect first, Aspect second, int softCap) {
        PlayerKnowledge next = knowledge.copy();
        Set<String> bonuses = new LinkedHashSet<>(state.bonuses());
        // Payment goes part by part, so if both parts are the same aspect, one bonus covers at
        // most one of them.
        for (Aspect part : List.of(first, second))
            if (!next.knows(part) || !bonuses.remove(part.tag()) && !next.changePool(part, -1)) return Result.refused();
        int before = next.poolAmount(result);
        // full is 1 while the pool is below the soft cap and 0 from the cap on. The amount added
        // is then 1 + 0 = 1 or 0 + 2 / 2 = 1, so exactly one point is gained either way.
        int full = Math.max(0, Math.min(1, softCap - before));
        // Discovery happens before the point is added. The Reward reports the pool's gain, its new
        // total and whether the aspect was new.
        boolean discovery = next.discover(result);
        next.changePool(result, full + (1 - full + 1) / 2);
        return new Result(Optional.of(new Change(new State(state.note(), state.noteCount(), state.ink(), bonuses), next, 0, 0,
                Optional.empty(), false, Optional.of(new ScanRules.Reward(result, next.poolAmount(result) - before, next.poolAmount(result), discovery)))));
    }

    /**
     * Adds a copy to a stack of finished notes, for a player who knows its research: it takes one
     * paper, one ink sac and one point of each aspect anchored on the note (bonus aspects first).
     * A stack holds at most 64 notes.
     */
    public Result duplicate(State state, PlayerKnowledge knowledge, int paper, int inkSacs) {
        // Refused unless the slot holds a complete note, the stack has room (1 to 63 notes now),
        // and the player has paper, an ink sac and the research's marker.
        if (state.note().isEmpty() || !state.note().get().complete() || state.noteCount() < 1 || state.noteCount() >= 64
                || paper < 1 || inkSacs < 1 || !knowledge.researchMarkers().contains(state.note().get().key())) return Result.refused();
        PlayerKnowledge next = knowledge.copy();
        Set<String> bonuses = new LinkedHashSet<>(state.bonuses());
        // Each distinct anchored aspect costs one point once, no matter how many anchor cells
        // carry it.
        for (String tag : state.note().get().cells().values().stream().filter(ResearchNote.Cell::anchor).map(ResearchNote.Cell::aspect).distinct().toList()) {
            Optional<Aspect> aspect = aspects.find(tag);
            if (aspect.isEmpty() || !bonuses.remove(tag) && !next.changePool(aspect.get(), -1)) return Result.refused();
        }
        // The stack grows by one, and the paper and ink sac counts of 1 tell the caller what to
        // take from the inventory; the table's ink is not used.
        return new Result(Optional.of(new Change(new State(state.note(), state.noteCount() + 1, state.ink(), bonuses), next, 1, 1,
                Optional.empty(), false, Optional.empty())));
    }
}
