/*
 * Tracks spending per key for one game tick at a time: allowance and pay both take the current
 * game time, and the first call at a new time wipes every key's spending. The map and tick field
 * carry no synchronization.
 */
package thaumcraft.api.devices;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntUnaryOperator;

/**
 * A per-tick spending limit for each key (a charger's vis per aspect): within one game tick at most
 * the limit is spent under a key, however many times it is asked; the next tick starts afresh.
 */
public class ChargeBudget<T> {
    private final int perTick;
    private final Map<T, Integer> spent = new HashMap<>();
    /**
     * Long.MIN_VALUE makes the first call reset, whatever its time.
     */
    private long tick = Long.MIN_VALUE;

    public ChargeBudget(int perTick) { this.perTick = perTick; }

    /** How much of the request may still be spent under the key at that game time. */
    public int allowance(long time, T key, int requested) {
        // Any other time resets, even an earlier one.
        if (time != tick) {
            spent.clear();
            tick = time;
        }
        // Example: perTick 10 with 7 already spent and a request of 5 gives 3; with 10 spent, max
        // gives 0.
        return Math.max(0, Math.min(requested, perTick - spent.getOrDefault(key, 0)));
    }

    /**
     * Spends through spend with the allowed cost (nothing is asked when none is allowed); what spend
     * reports spent, at most that cost, counts against the key and is returned.
     */
    public int pay(long time, T key, int requested, IntUnaryOperator spend) {
        int cost = allowance(time, key, requested);
        if (cost <= 0) return 0;
        // Clamps what spend reports to 0 through cost. Example: cost 3 and spend reports 5, so 3
        // is recorded; a negative report records 0.
        int paid = Math.max(0, Math.min(cost, spend.applyAsInt(cost)));
        spent.merge(key, paid, Integer::sum);
        return paid;
    }
}
