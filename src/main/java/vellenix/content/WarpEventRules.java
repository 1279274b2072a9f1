/*
 * Decides on each warp check whether an event fires, how strong it is, and which catalog id it
 * maps to, and converts ids back to the Event enum. roll changes the knowledge counter only when
 * it triggers and leaves the event pick to WarpEventCatalog.choose.
 */
package vellenix.content;

import java.util.Locale;
import java.util.function.IntUnaryOperator;

import vellenix.research.PlayerKnowledge;

/** Pure warp trigger and event selection. */
public class WarpEventRules {
    public enum Event {
        NONE, INSIGHT, PARANOIA, EXHAUSTION, THAUMARHIA, HUNGER, WHISPERS,
        MIST, BLURRED, SUN, FATIGUE, INFECTIOUS, NIGHT_VISION, GAZE, SPIDERS,
        DREAD, MANY_GUARDIANS, BLINDNESS, RELIEF, LONG_HUNGER, GREAT_INSIGHT,
        REAL_SPIDERS, MOST_GUARDIANS
    }

    /**
     * The Event constructor builds ids such as thaumcraft:great_insight from GREAT_INSIGHT;
     * event() maps back, giving NONE for ids outside the enum.
     */
    public record Roll(boolean triggered, int strength, int lastingWarp, String eventId) {
        public Roll(boolean triggered, int strength, int lastingWarp, Event event) {
            this(triggered, strength, lastingWarp, "thaumcraft:" + event.name().toLowerCase(Locale.ROOT));
        }

        public Event event() {
            return legacy(eventId);
        }
    }

    private WarpEventRules() {
    }

    /**
     * {@code random} draws from {@code 0} inclusive to its argument exclusive.
     */
    public static Roll roll(PlayerKnowledge knowledge, int gearWarp, boolean guardedMask,
                            IntUnaryOperator random) {
        // Lasting warp is permanent plus sticky, summed in long and clamped at Integer.MAX_VALUE.
        int lasting = (int) Math.min(Integer.MAX_VALUE,
                (long) knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT)
                        + knowledge.warp(PlayerKnowledge.WarpKind.STICKY));
        int roll = random.applyAsInt(100);
        int counter = knowledge.warpCounter();
        long total = (long) knowledge.warp(PlayerKnowledge.WarpKind.PERMANENT)
                + knowledge.warp(PlayerKnowledge.WarpKind.STICKY)
                + knowledge.warp(PlayerKnowledge.WarpKind.TEMPORARY) + gearWarp;
        // A trigger needs a draw of 0..99 not above the square root of the counter: counter 100
        // allows draws 0..10, an 11 in 100 chance.
        if (knowledge.totalWarp() <= 0 || counter <= 0 || total <= 0
                || (double) roll > Math.sqrt(counter)) {
            return new Roll(false, 0, lasting, Event.NONE);
        }
        // Example: total 40 and counter 100 give (80+100)/3 = 60; the counter then drops by max(5,
        // 2*10) to 80.
        int chance = (int) Math.min(100, (2 * total + counter) / 3);
        knowledge.setWarpCounter((int) (counter - Math.max(5.0, Math.sqrt(counter) * 2.0)));
        int eventRoll = chance > 0 ? random.applyAsInt(chance) : 0;
        // A protecting mask lowers the roll by 2..5, which can push it below zero and toward
        // entries with lower ranges.
        if (guardedMask) {
            eventRoll -= 2 + random.applyAsInt(4);
        }
        return new Roll(true, chance, lasting, WarpEventCatalog.choose(eventRoll));
    }

    public static Event event(int eventRoll) {
        return legacy(WarpEventCatalog.choose(eventRoll));
    }

    private static Event legacy(String id) {
        if (!id.startsWith("thaumcraft:")) {
            return Event.NONE;
        }

        try {
            // Drops the 11-character thaumcraft: prefix and upper-cases the rest to match a
            // constant name.
            return Event.valueOf(id.substring(11).toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unsupported) {
            return Event.NONE;
        }
    }
}
