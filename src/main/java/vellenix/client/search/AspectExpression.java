/*
 * Compiles the text after a leading ! or full-width ！ into a predicate over an item's aspect
 * amounts. A recursive-descent parser walks one cursor through the text. or splits on |, and
 * splits on & (so & binds tighter), unary handles - negation and parentheses, and comparison reads
 * a name with optional numeric bounds on either side. A syntax error, an unknown name or leftover
 * text makes compile return the shared INVALID predicate.
 */
package vellenix.client.search;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

/** Parser for the aspect expression that follows a {@code !} prefix. */
public final class AspectExpression {
    /**
     * Positive amounts per aspect plus their total; sum is a long, so adding many int amounts
     * cannot overflow it.
     */
    public record Values(Map<Aspect, Integer> amounts, long sum) {
        public static final Values EMPTY = new Values(Map.of(), 0);

        /**
         * Drops zero and negative entries, so the types count covers only the aspects that are
         * present; with nothing positive the shared EMPTY is returned.
         */
        public static Values of(AspectAmounts source) {
            if (source.isEmpty()) {
                return EMPTY;
            }
            HashMap<Aspect, Integer> counts = new HashMap<>();
            long total = 0;
            for (Map.Entry<Aspect, Integer> entry : source.view().entrySet()) {
                if (entry.getValue() > 0) {
                    counts.put(entry.getKey(), entry.getValue());
                    total += entry.getValue();
                }
            }
            return counts.isEmpty() ? EMPTY : new Values(Map.copyOf(counts), total);
        }
    }

    /**
     * AspectSearchQuery detects failure by comparing against this exact instance, so every failed
     * compile must return it rather than a new lambda.
     */
    public static final Predicate<Values> INVALID = values -> false;

    private final String text;
    private final Function<String, List<Aspect>> names;
    private int cursor;

    /**
     * A blank or empty string gives false.
     */
    public static boolean prefixed(String input) {
        int index = 0;
        while (index < input.length() && Character.isWhitespace(input.charAt(index))) {
            index++;
        }
        return index < input.length() && (input.charAt(index) == '!' || input.charAt(index) == '\uFF01');
    }

    public static Predicate<Values> compile(String input, Function<String, List<Aspect>> names) {
        if (!prefixed(input)) {
            return INVALID;
        }

        // strip removes the leading whitespace that prefixed skipped, so substring(1) drops
        // exactly the marker character.
        AspectExpression parser = new AspectExpression(input.strip().substring(1), names);
        try {
            Predicate<Values> result = parser.or(0);
            // Any text left after the top-level expression, such as an unmatched ), rejects the
            // whole expression.
            return parser.end() ? result : INVALID;
        } catch (IllegalArgumentException invalid) {
            return INVALID;
        }
    }

    private AspectExpression(String text, Function<String, List<Aspect>> names) {
        this.text = text;
        this.names = names;
    }

    private Predicate<Values> or(int depth) {
        Predicate<Values> result = and(depth);
        while (take('|')) {
            result = result.or(and(depth));
        }
        return result;
    }

    private Predicate<Values> and(int depth) {
        Predicate<Values> result = unary(depth);
        while (take('&')) {
            result = result.and(unary(depth));
        }
        return result;
    }

    /**
     * depth counts nested negations and brackets; the limit turns runaway nesting into a parse
     * failure.
     */
    private Predicate<Values> unary(int depth) {
        // Keep deeply nested `---...` or `((((...` from exhausting the client stack.
        if (depth > 64) {
            throw new IllegalArgumentException();
        }
        end();
        // A - only negates when it is not followed by a digit, so in -5<x the -5 stays a numeric
        // bound while -x negates.
        if (cursor < text.length() && text.charAt(cursor) == '-'
                && (cursor + 1 >= text.length() || !Character.isDigit(text.charAt(cursor + 1)))) {
            cursor++;
            return unary(depth + 1).negate();
        }
        if (take('(')) {
            Predicate<Values> result = or(depth + 1);
            if (!take(')')) {
                throw new IllegalArgumentException();
            }
            return result;
        }
        return comparison();
    }

    /**
     * Accepts name, name op N, N op name, or N op name op N; 2<=x<5 tests 2 <= v and v < 5. sum is
     * the total and types is the count of present aspects. Any other name may match several
     * aspects, and the test passes if any of them is in range.
     */
    private Predicate<Values> comparison() {
        String first = operand();
        Long left = integer(first);
        String leftOp = left == null ? null : operator();
        if (left != null && leftOp == null) {
            throw new IllegalArgumentException();
        }
        String name = left == null ? first : operand();
        String rightOp = operator();
        Long right = rightOp == null ? null : integer(operand());
        // Rejects a right operator without a number and a numeric middle operand, so 3<5 is not a
        // comparison.
        if (rightOp != null && right == null || integer(name) != null) {
            throw new IllegalArgumentException();
        }

        // Missing bounds are skipped; with no bound at all the test becomes value >= 1, meaning
        // the aspect is present.
        LongPredicate range = value -> (left == null || compare(left, leftOp, value))
                && (right == null || compare(value, rightOp, right))
                && (left != null || right != null || value >= 1);
        if (name.equals("sum")) {
            return v -> range.test(v.sum());
        }
        if (name.equals("types")) {
            return v -> range.test(v.amounts().size());
        }

        List<Aspect> aspects = names.apply(name);
        if (aspects.isEmpty()) {
            throw new IllegalArgumentException();
        }
        return values -> {
            for (int i = 0; i < aspects.size(); i++) {
                // A missing aspect reads as 0, so x<3 also matches items that lack x entirely.
                if (range.test(values.amounts().getOrDefault(aspects.get(i), 0))) {
                    return true;
                }
            }
            return false;
        };
    }

    private static boolean compare(long a, String op, long b) {
        return switch (op) {
            case "=" -> a == b;
            case "<" -> a < b;
            case ">" -> a > b;
            case "<=" -> a <= b;
            case ">=" -> a >= b;
            default -> throw new IllegalArgumentException();
        };
    }

    private String operand() {
        end();
        int start = cursor;
        // An operand runs to the next bracket or operator character; inner spaces are kept, the
        // ends are stripped and the text is lowercased, so name lookup and sum/types are
        // case-insensitive.
        while (cursor < text.length() && "()|&<>!=\uFF01".indexOf(text.charAt(cursor)) < 0) {
            cursor++;
        }
        String value = text.substring(start, cursor).strip().toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    /**
     * Returns null unless the value is an optional sign followed only by ASCII digits, and a lone
     * sign is null. Too many digits make Long.parseLong throw NumberFormatException, an
     * IllegalArgumentException, which compile turns into INVALID.
     */
    private static Long integer(String value) {
        int first = value.startsWith("-") || value.startsWith("+") ? 1 : 0;
        if (first == value.length()) {
            return null;
        }
        for (int i = first; i < value.length(); i++) {
            if (value.charAt(i) < '0' || value.charAt(i) > '9') {
                return null;
            }
        }
        return Long.parseLong(value);
    }

    /**
     * = is never extended, so in == the second = stops the next operand, which then comes out
     * empty and throws.
     */
    private String operator() {
        if (!end() && "<>=".indexOf(text.charAt(cursor)) >= 0) {
            int start = cursor++;
            if (text.charAt(start) != '=' && cursor < text.length() && text.charAt(cursor) == '=') {
                cursor++;
            }
            return text.substring(start, cursor);
        }
        return null;
    }

    private boolean take(char expected) {
        if (!end() && text.charAt(cursor) == expected) {
            cursor++;
            return true;
        }
        return false;
    }

    /**
     * Many steps call this only to skip whitespace and ignore the result.
     */
    private boolean end() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) {
            cursor++;
        }
        return cursor == text.length();
    }
}
