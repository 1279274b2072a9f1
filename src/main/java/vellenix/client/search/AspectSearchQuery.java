/*
 * Splits a search string into plain text and aspect clauses, which start with ! or ！ at the
 * beginning or after whitespace, outside double quotes. For each marker, possibleEnds lists where
 * the clause might stop. compile tries those ends from longest to shortest through the supplied
 * compiler and keeps the first result that is not INVALID. Text outside the clauses becomes
 * nativeText, and all clauses are joined with and. A string with no clause gets an always-true
 * predicate, and a marker whose clause never compiles makes the whole query INVALID.
 */
package vellenix.client.search;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public record AspectSearchQuery(String nativeText, Predicate<AspectExpression.Values> aspects) {
    public static final AspectSearchQuery INVALID = new AspectSearchQuery("", AspectExpression.INVALID);

    public static boolean hasAspectTerm(String text) {
        return nextMarker(text, 0) >= 0;
    }

    private static int nextMarker(String text, int start) {
        // Quick exit when no marker character occurs at or after start.
        if (text.indexOf('!', start) < 0 && text.indexOf('\uFF01', start) < 0) {
            return -1;
        }

        boolean quoted = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            // Quote state is counted from start rather than from the beginning of the text, so
            // each rescan after a marker begins unquoted.
            if (c == '"') {
                quoted = !quoted;
            }
            if (!quoted && (c == '!' || c == '\uFF01')
                    && (i == 0 || Character.isWhitespace(text.charAt(i - 1)))) {
                return i;
            }
        }
        return -1;
    }

    static AspectSearchQuery compile(String text, Function<String, Predicate<AspectExpression.Values>> compileClause) {
        StringBuilder nativeText = new StringBuilder();
        Predicate<AspectExpression.Values> combined = null;
        int nativeStart = 0;

        for (int marker = nextMarker(text, 0); marker >= 0;
                marker = nextMarker(text, marker + 1)) {
            // The following marker caps how far this clause may reach.
            int next = nextMarker(text, marker + 1);
            int limit = next < 0 ? text.length() : next;
            List<Integer> ends = possibleEnds(text, marker, limit);
            int end = marker;
            Predicate<AspectExpression.Values> clause = AspectExpression.INVALID;

            // Try the longest clause first and fall back to shorter ones
            // until one of them compiles.
            for (int i = ends.size() - 1;
                    i >= 0 && clause == AspectExpression.INVALID;
                    i--) {
                end = ends.get(i);
                clause = compileClause.apply(text.substring(marker, end));
            }
            if (clause == AspectExpression.INVALID) {
                return AspectSearchQuery.INVALID;
            }

            // Keeps the text between the previous clause and this marker. For "sword !x>2 iron",
            // the longest candidate "!x>2 iron" fails because "2 iron" is not a number, so the
            // clause ends at 10 and "sword " plus " iron" remain.
            nativeText.append(text, nativeStart, marker);
            nativeStart = end;
            combined = combined == null ? clause : combined.and(clause);
        }

        nativeText.append(text, nativeStart, text.length());
        return new AspectSearchQuery(nativeText.toString().strip(),
                combined == null ? values -> true : combined);
    }

    /**
     * Candidate ends are whitespace runs at bracket depth 0 where the clause does not visibly
     * continue, meaning not after an opening bracket, marker or operator, and not before a
     * bracket, |, a comparison or a free-standing &. limit, minus trailing whitespace, is always
     * the last entry. A word starting with one of @#$%*^ or a quote ends the list early, so the
     * clause can never extend past it.
     */
    private static List<Integer> possibleEnds(String text, int marker, int limit) {
        ArrayList<Integer> ends = new ArrayList<>();
        int depth = 0;
        for (int i = marker + 1; i < limit; ) {
            char c = text.charAt(i);
            if (!Character.isWhitespace(c)) {
                if (c == '(') {
                    depth++;
                }
                if (c == ')') {
                    depth--;
                }
                i++;
                continue;
            }

            int space = i;
            while (i < limit && Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            // Trailing whitespace before the next marker or the end is excluded from the clause.
            if (i == limit) {
                limit = space;
                break;
            }
            if (depth != 0 || "(!\uFF01&|<>=".indexOf(text.charAt(space - 1)) >= 0) {
                continue;
            }

            // An operator after the space continues the clause; an `&` directly
            // followed by a word starts native text instead.
            char right = text.charAt(i);
            if ("()|<>=".indexOf(right) >= 0) {
                continue;
            }
            // An & glued to a word stays a possible end so that the word can become plain text,
            // while "& x", "&(" or "&-" keeps the clause going.
            if (right == '&' && (i + 1 == limit || Character.isWhitespace(text.charAt(i + 1))
                    || "-(!\uFF01&|<>=".indexOf(text.charAt(i + 1)) >= 0)) {
                continue;
            }
            ends.add(space);
            if ("@#$%*^\"".indexOf(right) >= 0) {
                return ends;
            }
        }
        ends.add(limit);
        return ends;
    }
}
