/*
 * Spends one fragment's points on random primal aspects and reports what changed. It snapshots
 * each drawn aspect's pool and known state before its first point, adds the points one at a time,
 * and then compares against the snapshots.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/** What reading a knowledge fragment teaches: a few research points, each in a primal aspect. */
public final class KnowledgeFragments {
    /** A fragment holds MIN_POINTS plus up to EXTRA_POINTS more. */
    private static final int MIN_POINTS = 2;
    private static final int EXTRA_POINTS = 2;

    private KnowledgeFragments() {}

    /**
     * Adds 2 to 4 single points, each to a primal drawn at random, and reports one reward per
     * aspect that changed, in the order first drawn. gained is measured, so a full pool reports
     * what actually went in; discovery marks a primal the player did not know before.
     */
    public static List<ScanRules.Reward> consume(PlayerKnowledge knowledge, AspectCatalog catalog, IntUnaryOperator random) {
        List<Aspect> primals = catalog.primals();
        if (primals.isEmpty()) return List.of();
        Map<Aspect, int[]> before = new LinkedHashMap<>();
        // MIN_POINTS plus a draw bounded by EXTRA_POINTS + 1 gives the 2 to 4 points.
        for (int points = MIN_POINTS + random.applyAsInt(EXTRA_POINTS + 1); points > 0; points--) {
            Aspect aspect = primals.get(random.applyAsInt(primals.size()));
            // Remembers the pool and whether it was known, before this fragment's first point.
            before.computeIfAbsent(aspect, key -> new int[] {knowledge.poolAmount(key), knowledge.knows(key) ? 1 : 0});
            knowledge.changePool(aspect, 1);
        }
        List<ScanRules.Reward> rewards = new ArrayList<>();
        // The LinkedHashMap keeps first-drawn order, so draws of fire, water, fire give two
        // rewards, fire first.
        before.forEach((aspect, old) -> {
            // Measuring the pool, not counting draws, gives 0 when a full pool took nothing; such
            // an aspect is reported only if it was newly discovered.
            int gained = knowledge.poolAmount(aspect) - old[0];
            boolean discovery = old[1] == 0 && knowledge.knows(aspect);
            if (gained > 0 || discovery) rewards.add(new ScanRules.Reward(aspect, gained, knowledge.pool(aspect), discovery));
        });
        return List.copyOf(rewards);
    }
}
