// Stand-in for Forge's RecipeMatcher (host): pairs shapeless inputs with the tests they must pass.
package net.minecraftforge.common.util;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public final class RecipeMatcher {
    private RecipeMatcher() {}

    /**
     * findMatches: one test for each input, each test used once. The answer holds, for each input
     * in order, the index of the test it passes; null when the counts differ or no such pairing
     * exists.
     */
    public static <T> int[] findMatches(List<T> inputs, List<? extends Predicate<T>> tests) {
        if (inputs.size() != tests.size()) return null;
        boolean[][] passes = new boolean[inputs.size()][tests.size()];
        for (int input = 0; input < inputs.size(); input++)
            for (int test = 0; test < tests.size(); test++) passes[input][test] = tests.get(test).test(inputs.get(input));
        int[] inputOfTest = new int[tests.size()];
        Arrays.fill(inputOfTest, -1);
        for (int input = 0; input < inputs.size(); input++)
            if (!pair(input, passes, inputOfTest, new boolean[tests.size()])) return null;
        int[] testOfInput = new int[inputs.size()];
        for (int test = 0; test < tests.size(); test++) testOfInput[inputOfTest[test]] = test;
        return testOfInput;
    }

    /** Augmenting path: the input takes a free test, or one whose input can move to another. */
    private static boolean pair(int input, boolean[][] passes, int[] inputOfTest, boolean[] seen) {
        for (int test = 0; test < inputOfTest.length; test++) {
            if (!passes[input][test] || seen[test]) continue;
            seen[test] = true;
            if (inputOfTest[test] < 0 || pair(inputOfTest[test], passes, inputOfTest, seen)) {
                inputOfTest[test] = input;
                return true;
            }
        }
        return false;
    }
}
