/*
 * Rewrites Chinese-locale text so its punctuation and spacing follow book rules, and returns a map
 * from every output char back to its source index. normalize first claims protected spans in a
 * shared covered array, explicit ranges before listed phrases, and then cuts the text into units:
 * one per protected span and one per other char. punctuation then fixes the shown char for each
 * unprotected index, looking past spaces to the nearest neighbours. The emit loop collapses space
 * runs through gap and inserts single spaces through spaced, carrying the previous unit's right
 * edge forward. A protected span joins in only through its startAs and endAs edge chars; its
 * content is never inspected.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;

/**
 * Typesetting rules for Chinese book text: ASCII punctuation after Han text becomes full-width,
 * spaces around CJK punctuation and between Han characters go, and Han text is spaced from Latin
 * words and digits by exactly one space. Protected spans are copied as they are.
 */
public final class ChineseBookTypography {
    /**
     * HALF and FULL are parallel strings: a char's index in HALF picks its replacement in FULL, so
     * ',' at index 0 becomes '，'.
     */
    private static final String HALF = ",.!?;:";
    private static final String FULL = "，。！？；：";
    /** Full-width closers that end a Han clause as a Han character would. */
    private static final String CLOSERS = "）】」』》〉”’";

    private ChineseBookTypography() {
    }

    /**
     * A protected span [start, end) of the text. start and end say what the span counts as at its
     * edges: '\0' keeps it and the spaces beside it verbatim; 'A' makes it act as a Latin word.
     */
    public record Range(int start, int end, char startAs, char endAs) {
    }

    /**
     * origins holds, for each char of text, the index of the source char it came from, or -1 for
     * an inserted char.
     */
    public record Result(String text, int[] origins) {
    }

    /**
     * A prefix match, so "zh", "zh-TW" and "zh_CN" all count, while a null locale counts as not
     * Chinese.
     */
    public static boolean chinese(String locale) {
        return locale != null && locale.startsWith("zh");
    }

    /**
     * Only the HAN script counts, so full-width punctuation is never Han; callers other than
     * containsHan pass single chars, so a Han character outside the BMP is seen here as two
     * surrogates.
     */
    public static boolean han(int codePoint) {
        return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
    }

    // A unit is one source char or one protected span; left and right are what it counts as at
    // its edges.
    private record Unit(int start, int end, char left, char right, boolean fixed) {
        /**
         * Only an unprotected single space or tab counts, so a protected span made of spaces is
         * never collapsed.
         */
        boolean space(String text) {
            return !fixed && end - start == 1 && (text.charAt(start) == ' ' || text.charAt(start) == '\t');
        }
    }

    /**
     * Other locales get the text back unchanged. Ranges that overlap an earlier one are ignored;
     * protected phrases are found longest first outside the ranges.
     */
    public static Result normalize(String text, String locale, List<String> protect, List<Range> ranges) {
        // Identity origins: output char i comes from source char i.
        if (!chinese(locale)) {
            int[] same = new int[text.length()];
            for (int i = 0; i < same.length; i++) same[i] = i;
            return new Result(text, same);
        }
        Range[] startsAt = new Range[text.length() + 1];
        boolean[] covered = new boolean[text.length()];
        for (Range range : ranges) {
            // Empty, negative or out-of-bounds ranges are skipped without a problem being
            // reported.
            if (range.start() < 0 || range.end() > text.length() || range.start() >= range.end()) continue;
            // Ranges claim chars in list order, so a later range that overlaps an earlier one
            // loses entirely, not just the shared part.
            if (free(covered, range.start(), range.end())) {
                mark(covered, range.start(), range.end());
                startsAt[range.start()] = range;
            }
        }
        // At each free index the first phrase in protect's order that matches and fits wholly in
        // free chars wins; its chars then become covered, so the scan skips over them.
        for (int i = 0; i < text.length(); i++) {
            if (covered[i]) continue;
            for (String phrase : protect) {
                if (!phrase.isEmpty() && text.startsWith(phrase, i) && free(covered, i, i + phrase.length())) {
                    mark(covered, i, i + phrase.length());
                    // A phrase acts as its own first and last char, so "Java" between Han
                    // characters gets spaces as a Latin word would.
                    startsAt[i] = new Range(i, i + phrase.length(), phrase.charAt(0), phrase.charAt(phrase.length() - 1));
                    break;
                }
            }
        }
        // With no protection, "中 A" becomes three units: '中', ' ' and 'A'.
        List<Unit> units = new ArrayList<>();
        for (int i = 0; i < text.length(); ) {
            Range range = startsAt[i];
            if (range != null) {
                units.add(new Unit(range.start(), range.end(), range.startAs(), range.endAs(), true));
                i = range.end();
            } else {
                units.add(new Unit(i, i + 1, text.charAt(i), text.charAt(i), false));
                i++;
            }
        }
        // shown is computed before spacing so gap sees converted punctuation: in "中,  x" the ','
        // becomes '，', and the spaces after it then drop.
        char[] shown = punctuation(text, units);
        StringBuilder out = new StringBuilder();
        List<Integer> origins = new ArrayList<>();
        // Starting at '\n' makes leading spaces count as spaces at a line start, which are kept.
        char previous = '\n';
        for (int u = 0; u < units.size(); u++) {
            Unit unit = units.get(u);
            // A whole run of spaces and tabs is decided at once; last moves to the run's final
            // unit.
            if (unit.space(text)) {
                int last = u;
                while (last + 1 < units.size() && units.get(last + 1).space(text)) last++;
                // The run's right neighbour is the next unit's left edge, or '\n' when the run
                // ends the text.
                char next = last + 1 < units.size() ? edge(units.get(last + 1), shown, true) : '\n';
                Gap gap = gap(previous, next);
                switch (gap) {
                    case KEEP -> {
                        // KEEP copies each space or tab with its own origin, so tabs survive.
                        for (int k = u; k <= last; k++) append(out, origins, text.charAt(units.get(k).start()), units.get(k).start());
                    }
                    // ONE emits a single space mapped to the run's first char.
                    case ONE -> append(out, origins, ' ', unit.start());
                    case NONE -> {
                    }
                }
                // The loop's u++ then steps past the run.
                u = last;
                // After a dropped run the neighbours touch, and they never need a space.
                if (gap != Gap.NONE) previous = ' ';
                continue;
            }
            char left = edge(unit, shown, true);
            // For "中A", previous is '中' and left is 'A', so a space with origin -1 goes in; the
            // check on ' ' stops a second space after a kept run.
            if (previous != ' ' && spaced(previous, left)) append(out, origins, ' ', -1);
            if (unit.fixed()) {
                // Protected chars are copied from text, not shown, so they keep their exact form.
                for (int k = unit.start(); k < unit.end(); k++) append(out, origins, text.charAt(k), k);
            } else {
                append(out, origins, shown[unit.start()], unit.start());
            }
            // A span's endAs becomes previous, so a span ending as 'A' gets a space before
            // following Han.
            previous = edge(unit, shown, false);
        }
        int[] mapped = new int[origins.size()];
        for (int i = 0; i < mapped.length; i++) mapped[i] = origins.get(i);
        return new Result(out.toString(), mapped);
    }

    private enum Gap { KEEP, ONE, NONE }

    /**
     * What a run of spaces between two edges becomes. Line starts, line ends and verbatim spans
     * keep it; CJK punctuation and Han on both sides drop it; Han beside Latin keeps one space.
     */
    private static Gap gap(char before, char after) {
        // '\n' marks a line edge, and '\0' a verbatim span edge; both keep the run.
        if (before == '\n' || after == '\n' || before == '\0' || after == '\0') return Gap.KEEP;
        // Punctuation is tested before Latin, so in "，  A" the spaces drop rather than shrinking
        // to one.
        if (cjkPunctuation(before) || cjkPunctuation(after) || han(before) && han(after)) return Gap.NONE;
        // "中   A" shrinks to "中 A".
        if (han(before) && latin(after) || latin(before) && han(after)) return Gap.ONE;
        // Everything else keeps the run as it is, such as the spaces between two Latin words.
        return Gap.KEEP;
    }

    // Han text and a Latin word or number that touch get one space between them.
    private static boolean spaced(char before, char after) {
        // A verbatim edge never gets an inserted space.
        if (before == '\0' || after == '\0') return false;
        return han(before) && latin(after) || latin(before) && han(after);
    }

    private static char edge(Unit unit, char[] shown, boolean left) {
        // An unprotected unit's edge is its shown char, so converted punctuation counts as CJK
        // punctuation.
        if (unit.fixed()) return left ? unit.left() : unit.right();
        return shown[unit.start()];
    }

    /**
     * ASCII , ! ? ; : after Han (or a full-width closer) become full-width; '.' does too unless a
     * Latin letter or digit follows it. ASCII brackets around Han text become full-width.
     */
    private static char[] punctuation(String text, List<Unit> units) {
        // shown is indexed by source position and starts as a copy; only unprotected chars change.
        char[] shown = text.toCharArray();
        for (int u = 0; u < units.size(); u++) {
            Unit unit = units.get(u);
            if (unit.fixed()) continue;
            char c = text.charAt(unit.start());
            int half = HALF.indexOf(c);
            if (half >= 0) {
                char before = neighbour(units, shown, u, -1);
                char after = neighbour(units, shown, u, 1);
                // In "版本1.5", '.' follows Han but '5' follows it, so it stays ASCII; in "(中文),"
                // the ')' was already made '）' when the '(' was handled, and since that is a
                // closer, ',' becomes '，'.
                if ((han(before) || CLOSERS.indexOf(before) >= 0) && (c != '.' || !latin(after))) shown[unit.start()] = FULL.charAt(half);
            } else if (c == '(') {
                int close = closing(text, units, u);
                // The Han test covers every source char between the pair, protected spans
                // included.
                if (close >= 0 && containsHan(text, units.get(u).end(), units.get(close).start())) {
                    shown[unit.start()] = '（';
                    shown[units.get(close).start()] = '）';
                }
            }
        }
        return shown;
    }

    // The nearest edge in a direction, skipping spaces; a line break or the text's end gives '\n'.
    private static char neighbour(List<Unit> units, char[] shown, int from, int step) {
        // Spaces and tabs are skipped; a protected unit answers with the edge that faces the
        // caller.
        for (int u = from + step; u >= 0 && u < units.size(); u += step) {
            Unit unit = units.get(u);
            if (unit.fixed()) return step < 0 ? unit.right() : unit.left();
            char c = shown[unit.start()];
            if (c != ' ' && c != '\t') return c;
        }
        return '\n';
    }

    // The matching unprotected ')' on the same line, or -1.
    private static int closing(String text, List<Unit> units, int open) {
        // The scan starts at the opening '(', which raises depth to 1, so "(a(b)c)" pairs with the
        // outer ')'; protected parentheses are not counted.
        int depth = 0;
        for (int u = open; u < units.size(); u++) {
            Unit unit = units.get(u);
            if (unit.fixed()) continue;
            char c = text.charAt(unit.start());
            if (c == '\n') return -1;
            if (c == '(') depth++;
            else if (c == ')' && --depth == 0) return u;
        }
        return -1;
    }

    private static boolean containsHan(String text, int from, int to) {
        // Whole code points are tested here, so Han characters outside the BMP count.
        return text.substring(from, to).codePoints().anyMatch(ChineseBookTypography::han);
    }

    private static boolean cjkPunctuation(char c) {
        // Full-width letters and digits are excluded from the forms block, so only its punctuation
        // and symbols count.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS && !Character.isLetterOrDigit(c)
                || "“”‘’…—·".indexOf(c) >= 0;
    }

    private static boolean latin(char c) {
        // Any ASCII letter or digit counts; beyond ASCII only letters of Latin script count, so
        // 'é' does and non-ASCII digits do not.
        return c < 128 ? Character.isLetterOrDigit(c) : Character.isLetter(c) && Character.UnicodeScript.of(c) == Character.UnicodeScript.LATIN;
    }

    private static boolean free(boolean[] covered, int start, int end) {
        for (int i = start; i < end; i++) if (covered[i]) return false;
        return true;
    }

    private static void mark(boolean[] covered, int start, int end) {
        for (int i = start; i < end; i++) covered[i] = true;
    }

    private static void append(StringBuilder out, List<Integer> origins, char c, int origin) {
        // Each appended char adds exactly one origin, which keeps origins the same length as the
        // text.
        out.append(c);
        origins.add(origin);
    }
}
