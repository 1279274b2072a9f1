/*
 * spans walks the run from start to start + length, one period boundary at a time, and emits each
 * piece with its offset in the run, its texture start and its signed texture length. Mirroring is
 * chosen by the parity of the copy the piece falls in.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Tiles a background texture endlessly by mirroring every other copy, so neighbouring copies meet
 * on matching edges instead of a seam.
 */
public final class MirroredBackground {
    private MirroredBackground() {}

    /**
     * One piece of the run. offset is measured from the run's start; textureLength is negative for
     * a mirrored copy, which then reads the texture backwards from textureStart.
     */
    public record Span(int offset, int length, int textureStart, int textureLength) {}

    /**
     * Splits length texels starting at start (any integer) at every multiple of period. Copies with
     * an even index are drawn as they are, odd ones mirrored. E.g. (-10, 30, 256) gives a mirrored
     * span (0, 10, 10, -10) and then (10, 20, 0, 20).
     */
    public static List<Span> spans(int start, int length, int period) {
        if (period <= 0) throw new IllegalArgumentException("Background period must be positive");
        var spans = new ArrayList<Span>();
        int position = start;
        // A negative length counts as zero and gives an empty list.
        int end = start + Math.max(0, length);
        while (position < end) {
            // floorDiv and floorMod keep copy numbers and parity right for negative positions: -10
            // lies in copy -1, which is odd and so mirrored.
            int copy = Math.floorDiv(position, period);
            int local = position - copy * period;
            int size = Math.min(period - local, end - position);
            // A mirrored copy maps local texel q to period - q, so its first texel reads from
            // period - local backwards.
            boolean mirrored = Math.floorMod(copy, 2) == 1;
            // For (250, 20, 256), copy 0 gives (0, 6, 250, 6), then copy 1 gives the mirrored (6,
            // 14, 256, -14), which reads down from texel 256.
            spans.add(mirrored ? new Span(position - start, size, period - local, -size)
                    : new Span(position - start, size, local, size));
            position += size;
        }
        // The returned list is unmodifiable.
        return List.copyOf(spans);
    }
}
