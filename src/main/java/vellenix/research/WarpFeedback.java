/*
 * Records how far each warp kind moved in the last committed knowledge change, and where it ended.
 * It uses those figures to tell the client and to scale research warp rewards to what was actually
 * gained. committed must run before delta, balance, notify or completions, because they all read
 * the maps it fills. completions splits the clamped gains across the requested rows, and
 * completion is the one-row case.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import vellenix.network.TCNetwork;
import vellenix.network.WarpGainPacket;

/** Detects actual committed permanent/sticky warp deltas and chooses rewards that can be paid. */
public final class WarpFeedback {
    /**
     * Holds after minus before for each warp kind. It is negative when warp fell, and a null
     * before makes it equal to the whole after balance.
     */
    private final EnumMap<PlayerKnowledge.WarpKind, Integer> changes = new EnumMap<>(PlayerKnowledge.WarpKind.class);
    private final EnumMap<PlayerKnowledge.WarpKind, Integer> balances = new EnumMap<>(PlayerKnowledge.WarpKind.class);

    void committed(PlayerKnowledge before, PlayerKnowledge after) {
        for (PlayerKnowledge.WarpKind kind : PlayerKnowledge.WarpKind.values()) {
            balances.put(kind, after.warp(kind));
            changes.put(kind, after.warp(kind) - (before == null ? 0 : before.warp(kind)));
        }
    }

    /**
     * Unboxes the stored Integer, so calling this before committed has filled the maps throws
     * NullPointerException.
     */
    public int delta(PlayerKnowledge.WarpKind kind) { return changes.get(kind); }
    public int balance(PlayerKnowledge.WarpKind kind) { return balances.get(kind); }

    public void notify(ServerPlayer player, PlayerKnowledge.WarpKind kind) {
        int delta = delta(kind);
        if (delta != 0) TCNetwork.send(player, new WarpGainPacket(kind, delta));
    }

    public List<ResearchProgression.Completion> completions(List<ResearchProgression.Completion> requested) {
        // Losses clamp to zero, so a drop in warp pays nothing rather than a negative reward.
        int permanent = Math.max(0, delta(PlayerKnowledge.WarpKind.PERMANENT));
        int sticky = Math.max(0, delta(PlayerKnowledge.WarpKind.STICKY));
        long expectedPermanent = requested.stream().mapToLong(ResearchProgression.Completion::permanentWarp).sum();
        long expectedSticky = requested.stream().mapToLong(ResearchProgression.Completion::stickyWarp).sum();

        // When the committed warp matches the request, keep the rewards as they are. Otherwise pay
        // each row at most its nominal amount from what was actually gained; the last row with a
        // nominal amount receives whatever remains.
        if (expectedPermanent == permanent && expectedSticky == sticky) return requested;

        ArrayList<ResearchProgression.Completion> results = new ArrayList<>(requested.size());
        for (ResearchProgression.Completion row : requested) {
            // With nominal permanent rows of 2 then 3 (expected 5) and an actual gain of 4, the
            // first row gets min(4, 2) = 2 and leaves 2. The second row then has remainingNominal
            // 3, equal to its nominal, so it takes the 2 that remain.
            int p = payment(row.permanentWarp(), expectedPermanent, permanent);
            int s = payment(row.stickyWarp(), expectedSticky, sticky);
            results.add(new ResearchProgression.Completion(row.key(), p, s));
            permanent -= p;
            sticky -= s;
            expectedPermanent -= row.permanentWarp();
            expectedSticky -= row.stickyWarp();
        }
        return List.copyOf(results);
    }

    public ResearchProgression.Completion completion(ResearchProgression.Completion row) {
        return completions(List.of(row)).get(0);
    }

    /**
     * remainingNominal is the nominal total of this row and every later row. When it equals this
     * row's nominal, no later row claims anything, so this row takes all that is available, even
     * above its nominal. With 5 expected and 7 gained, the last row of nominal 3 gets 5.
     */
    private static int payment(int nominal, long remainingNominal, int available) {
        if (nominal == 0) return 0;
        return remainingNominal == nominal ? available : Math.min(available, nominal);
    }
}
