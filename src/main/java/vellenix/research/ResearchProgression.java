/*
 * Applies research grants straight to a PlayerKnowledge and reports what changed. completeTrusted
 * handles one key, which is either a clue or a completion that resolves a mirror to its original.
 * unlockAutomatic feeds it every enabled automatic entry the player still lacks and collects only
 * the grants that took effect.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Grants research without checking costs or prerequisites: the caller (a command, an item, the
 * API, login) is trusted. A grant adds the marker and the entry's warp.
 */
public class ResearchProgression {
    /** A newly completed key and the warp it added. */
    public record Completion(String key, int permanentWarp, int stickyWarp) {}

    private final ResearchCatalog catalog;
    private final Predicate<ResearchDefinition> enabled;

    public ResearchProgression(ResearchCatalog catalog, Predicate<ResearchDefinition> enabled) {
        this.catalog = catalog;
        this.enabled = enabled;
    }

    /**
     * "@KEY" gives the clue of an enabled entry that is neither complete nor clued yet. Any other
     * key completes an enabled entry (a mirror completes its original) that is not complete yet;
     * its warp is split into sticky (the lower half) and permanent (the rest) unless warp is
     * disabled. Empty when nothing changed, including for unknown or disabled keys.
     */
    public Optional<Completion> completeTrusted(PlayerKnowledge knowledge, String key, boolean disableWarp) {
        // The clue is remembered under the key with its @ kept, and the Completion reports it that
        // way, with no warp.
        if (key.startsWith("@")) {
            String target = key.substring(1);
            // rememberResearch is called last, so nothing is recorded when the target is unknown,
            // disabled or already complete; a false return from it also gives empty.
            if (catalog.find(target).filter(enabled).isEmpty() || knowledge.researchMarkers().contains(target)
                    || !knowledge.rememberResearch(key)) return Optional.empty();
            return Optional.of(new Completion(key, 0, 0));
        }
        Optional<ResearchDefinition> entry = catalog.find(key).filter(enabled);
        if (entry.isEmpty()) return Optional.empty();
        // Both the named entry and its original must be enabled, and the marker is stored under
        // the original's key.
        ResearchDefinition original = catalog.original(key);
        if (!enabled.test(original) || !knowledge.rememberResearch(original.key())) return Optional.empty();
        int warp = disableWarp ? 0 : original.warp();
        // Integer division puts the odd point into permanent: warp 5 gives sticky 2 and permanent
        // 3, and warp 1 gives sticky 0 and permanent 1.
        int sticky = warp / 2;
        int permanent = warp - sticky;
        if (warp > 0) {
            knowledge.changeWarp(PlayerKnowledge.WarpKind.PERMANENT, permanent);
            knowledge.changeWarp(PlayerKnowledge.WarpKind.STICKY, sticky);
            // As for any other warp gain, the event counter restarts from the new total.
            knowledge.setWarpCounter(knowledge.totalWarp());
        }
        return Optional.of(new Completion(original.key(), permanent, sticky));
    }

    /** Enabled AUTO_UNLOCK entries (not mirrors) the player lacks, in catalog order. */
    public List<String> missingAutomatic(PlayerKnowledge knowledge) {
        return catalog.all().stream()
                .filter(entry -> entry.has(ResearchDefinition.Flag.AUTO_UNLOCK) && !entry.mirror() && enabled.test(entry))
                .map(ResearchDefinition::key)
                .filter(key -> !knowledge.researchMarkers().contains(key))
                .toList();
    }

    public List<Completion> unlockAutomatic(PlayerKnowledge knowledge, boolean disableWarp) {
        List<Completion> result = new ArrayList<>();
        // The missing list is built once, before any grant. Each key still goes through
        // completeTrusted, and the keys that give empty are dropped.
        for (String key : missingAutomatic(knowledge)) completeTrusted(knowledge, key, disableWarp).ifPresent(result::add);
        return List.copyOf(result);
    }
}
