/*
 * Samples a browser link into evenly spaced coloured points for drawing. The link kind picks the
 * base colour, and the link state decides whether the points are solid, pulsing or greyed; the
 * result is an unmodifiable list.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a browser link into a coloured polyline, sampled every few units so the colour can change
 * along it. Parent links are gold and sibling links violet; a link whose prerequisite is done but
 * whose research is not carries a pulse running from the prerequisite to the research.
 */
public final class ResearchBrowserLines {
    /** Sample spacing in research units. */
    private static final float STEP = 4F;
    /** Length of one pulse wave in research units, and the ticks it takes to travel one wave. */
    private static final float WAVE = 24F, PERIOD = 20F;

    private ResearchBrowserLines() {}

    public record Point(float x, float y, float red, float green, float blue, float alpha) {}

    /**
     * Points run from the link's source (the research) to its target (the prerequisite). partial
     * is the client tick count with the partial tick, which moves the pulse. A zero-length link
     * gives a single point.
     */
    public static List<Point> sample(ResearchBrowser.Link link, float partial) {
        float red, green, blue;
        if (link.kind() == ResearchBrowser.LinkKind.SIBLING) {
            red = .62F; green = .42F; blue = .86F;
        } else {
            red = .86F; green = .7F; blue = .42F;
        }
        float dx = link.targetX() - link.x(), dy = link.targetY() - link.y();
        float length = (float) Math.hypot(dx, dy);
        // At least one segment; e.g. a 50-unit link gives 13 segments and 14 points.
        int segments = Math.max(1, (int) Math.ceil(length / STEP));
        var points = new ArrayList<Point>(segments + 1);
        // A zero-length link stops after i = 0, where t is 0 and the single point sits on the
        // source.
        for (int i = 0; i <= (length == 0F ? 0 : segments); i++) {
            float t = (float) i / segments;
            // This is the distance back to the target: 50 at the source end of a 50-unit link, and
            // 0 at the target.
            float fromTarget = (1F - t) * length;
            float r = red, g = green, b = blue, a;
            switch (link.state()) {
                case COMPLETE -> a = 1F;
                case TARGET_COMPLETE -> {
                    // A cosine wave moving away from the target: brightness 0.6..1.0, e.g. 1.0 at
                    // the target on tick 0 and again on tick 20.
                    double phase = 2 * Math.PI * (fromTarget / WAVE - partial / PERIOD);
                    // The negative half of the cosine clamps to 0.6, so half of each wave stays at
                    // minimum brightness. The crest moves away from the target at 24 / 20 = 1.2
                    // units a tick.
                    float pulse = .6F + .4F * (float) Math.max(0, Math.cos(phase));
                    r *= pulse; g *= pulse; b *= pulse;
                    a = .85F;
                }
                // For example, the gold red .86 greys to (.86 + .45) / 2 = .655.
                default -> {
                    // Unfinished paths are greyed halfway and drawn faint.
                    r = (r + .45F) / 2; g = (g + .45F) / 2; b = (b + .45F) / 2;
                    a = .45F;
                }
            }
            // Points run from the source at t = 0 to the target at t = 1, so the last point lands
            // exactly on the target.
            points.add(new Point(link.x() + dx * t, link.y() + dy * t, r, g, b, a));
        }
        return List.copyOf(points);
    }
}
