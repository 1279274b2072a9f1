package vellenix.content;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-player damage-zone streak and immunity state.
 * <p>
 * A streak resets only when the gap between damages exceeds {@value #MAX_HIT_GAP_TICKS} ticks. Reaching
 * {@value #CONTINUOUS_DAMAGE_TICKS} streak ticks grants the player {@value #IMMUNITY_TICKS} ticks of immunity.
 */
public final class HungryNodePlayerTracker {
    /**
     * A streak that reaches 200 counted ticks grants immunity, and it breaks after a 15-tick gap
     * since the last real hit.
     */
    public static final int CONTINUOUS_DAMAGE_TICKS = 200;
    public static final int IMMUNITY_TICKS = 100;
    public static final int MAX_HIT_GAP_TICKS = 15;
    static final String IMMUNITY_TAG = "HungryImmune";

    private static final class Streak {
        int damageTicks;
        long lastHitTick;
    }

    private final Map<UUID, Streak> streaks = new HashMap<>();
    private final Map<UUID, Long> immuneUntil = new HashMap<>();
    private long currentTick;

    /**
     * Ages the tracker by one server tick. Returns {@code true} when any player's immunity expired this tick.
     */
    public boolean tickServer() {
        currentTick += 1;
        // A streak is dropped once more than 15 ticks have passed since its last real hit. With
        // lastHitTick 100, it goes at tick 116. This uses the same test as recordDamageZone.
        streaks.values().removeIf(streak -> currentTick - streak.lastHitTick > MAX_HIT_GAP_TICKS);
        // Immunity includes tick `until` itself, matching isImmune's `<=`. An entry granted at
        // tick 50 lasts through 150 and is removed at 151.
        return immuneUntil.values().removeIf(until -> currentTick > until);
    }

    /** Client side: only ages immunity expiries. */
    public void tickClient() {
        currentTick += 1;
        // Streaks are not aged here, so on this side only the immunity map shrinks.
        immuneUntil.values().removeIf(until -> currentTick > until);
    }

    public boolean isImmune(UUID playerId) {
        Long until = immuneUntil.get(playerId);
        return until != null && currentTick <= until;
    }

    /** Ticks of immunity remaining for the player, or 0. */
    public int remainingImmunityTicks(UUID playerId) {
        Long until = immuneUntil.get(playerId);
        if (until == null) {
            return 0;
        }
        long remaining = until - currentTick;
        return remaining > 0 ? (int) Math.min(Integer.MAX_VALUE, remaining) : 0;
    }

    /** Ticks accumulated in the player's current damage streak. */
    public int continuousDamageTicks(UUID playerId) {
        Streak streak = streaks.get(playerId);
        return streak == null ? 0 : streak.damageTicks;
    }

    /**
     * Records this tick's damage-zone state for a player. When {@code damaged} is false the player's invulnerable
     * time decides whether the streak still grows. Returns {@code true} when the accumulated damage just reached the
     * limit and immunity begins.
     */
    public boolean recordDamageZone(UUID playerId, boolean damaged, int invulnerableTime) {
        if (isImmune(playerId)) {
            return false;
        }
        Streak streak = streaks.get(playerId);
        if (damaged) {
            // A stale streak can still be in the map if tickServer has not run since the gap
            // passed, so it is replaced here, not extended.
            if (streak == null || currentTick - streak.lastHitTick > MAX_HIT_GAP_TICKS) {
                streak = new Streak();
                streaks.put(playerId, streak);
            }
            streak.lastHitTick = currentTick;
            streak.damageTicks++;
        } else {
            // This branch never creates a streak and never moves lastHitTick. Invulnerable ticks
            // can lengthen a streak only within 15 ticks of the last real hit.
            if (streak == null || currentTick - streak.lastHitTick > MAX_HIT_GAP_TICKS) {
                return false;
            }
            // Once invulnerability drops to 10 ticks or less the streak stops growing, but it is not reset until the
            // hit gap above expires.
            if (invulnerableTime <= 10) {
                return false;
            }
            streak.damageTicks++;
        }
        if (streak.damageTicks >= CONTINUOUS_DAMAGE_TICKS) {
            // The streak is removed, so the next streak after immunity counts from zero again.
            streaks.remove(playerId);
            // The player stays immune from this tick through currentTick + 100.
            immuneUntil.put(playerId, currentTick + IMMUNITY_TICKS);
            return true;
        }
        return false;
    }

    public void clearStreak(UUID playerId) {
        streaks.remove(playerId);
    }

    /** Drops live streaks and immunities; returns whether any immunity was cleared. */
    public boolean clearAll() {
        streaks.clear();
        // Streaks are always cleared; the return value reflects immunities only.
        if (immuneUntil.isEmpty()) {
            return false;
        }
        immuneUntil.clear();
        return true;
    }

    public void saveImmunities(CompoundTag parent) {
        if (immuneUntil.isEmpty()) {
            return;
        }
        CompoundTag tag = new CompoundTag();
        for (var entry : immuneUntil.entrySet()) {
            // The remaining time is saved, not the absolute tick, because currentTick is not saved
            // and a new tracker starts at 0. An entry that expires on this very tick has 0
            // remaining and is dropped.
            long remaining = entry.getValue() - currentTick;
            if (remaining > 0) {
                // Clamp to one immunity window.
                tag.m_128405_(entry.getKey().toString(), (int) Math.min(IMMUNITY_TICKS, remaining));
            }
        }
        if (!tag.m_128456_()) {
            parent.m_128365_(IMMUNITY_TAG, tag);
        }
    }

    public void loadImmunities(CompoundTag parent) {
        // Loading replaces all immunities, so a save that wrote no tag leaves none.
        immuneUntil.clear();
        if (!parent.m_128425_(IMMUNITY_TAG, 10)) {
            return;
        }
        CompoundTag tag = parent.m_128469_(IMMUNITY_TAG);
        for (String key : tag.m_128431_()) {
            try {
                UUID id = UUID.fromString(key);
                int remaining = tag.m_128451_(key);
                if (remaining > 0) {
                    immuneUntil.put(id, currentTick + Math.min(IMMUNITY_TICKS, remaining));
                }
            } catch (IllegalArgumentException ignored) {
                // Skip keys that are not valid UUIDs rather than failing the whole load.
            }
        }
    }
}
