/*
 * Stateless helpers for the editor browser: a substring filter for non-item targets, and two
 * conversions between scroll rows and scroll-bar pixels, the thumb height and the row under a
 * dragged pointer.
 */
package vellenix.aspect.editor;

import java.util.Locale;

/** Finding targets in the editor's browser, and the arithmetic of its scroll bar. */
public class EditorNavigation {
	/** A thumb shorter than this could hardly be grabbed, however many rows the list has. */
	private static final int MIN_THUMB = 8;

	private EditorNavigation() {}

	/**
	 * Blocks and entities match on their key ("entity:minecraft:pig") or their shown name, so a
	 * translated name finds them as well as the id. The query comes stripped and lowercased.
	 */
	public static boolean matchesNonItem(String query, String key, String name) {
		return key.toLowerCase(Locale.ROOT).contains(query) || name.toLowerCase(Locale.ROOT).contains(query);
	}

	/** The thumb's share of the track is the visible share of all rows. */
	public static int thumbHeight(int visibleRows, int maxRow, int track) {
		if (maxRow <= 0) return track;
		// Example: 10 visible rows, maxRow 30 and a 100-pixel track give 100 * 10 / 40 = 25
		// pixels. The long product cannot overflow, and a track shorter than MIN_THUMB lowers the
		// minimum to the track height.
		return Math.max(Math.min(MIN_THUMB, track), (int) ((long) track * visibleRows / (visibleRows + maxRow)));
	}

	/**
	 * The row whose thumb position is nearest to the pointer at y, the thumb held grab pixels
	 * below its top. It inverts top + (track - thumb) * row / maxRow, the position the screen
	 * draws the thumb at, and stays within 0..maxRow however far the pointer leaves the track.
	 */
	public static int dragRow(double y, double grab, int top, int track, int thumb, int maxRow) {
		// With no room to move the thumb, only row 0 exists, which also avoids dividing by zero
		// below.
		if (maxRow <= 0 || track <= thumb) return 0;
		long row = Math.round((y - grab - top) * maxRow / (track - thumb));
		return (int) Math.max(0, Math.min(maxRow, row));
	}
}
