/*
 * Builds an AspectNames index from English names, Chinese names and pinyin readings, and checks
 * that term lookups resolve through all three. Expressions are compiled with names::find as the
 * name resolver and tested against a Values that holds per-aspect amounts plus a second number.
 * That number is what "sum" compares against.
 */
package vellenix.client.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

class AspectSearchTest {
    @TempDir Path world;

    @Test void namesInEveryLanguageAndPinyinFindAspectsForExpressions() {
        try (TestServer server = new TestServer(world)) {
            // Aspects missing from these maps get an empty name, so only ignis and perditio can be
            // found by display name here.
            Map<String, String> english = Map.of("ignis", "Fire", "perditio", "Entropy"), chinese = Map.of("ignis", "火", "perditio", "混沌");
            Map<String, JecPronunciation> pinyin = Map.of("火", new JecPronunciation(List.of(List.of("huo"))),
                    "混沌", new JecPronunciation(List.of(List.of("hun"), List.of("dun"))));
            AspectNames names = new AspectNames(TCAspects.catalog().all(), a -> english.getOrDefault(a.tag(), ""),
                    a -> chinese.getOrDefault(a.tag(), ""), pinyin::get);
            Aspect ignis = TCAspects.catalog().require("ignis");
            // The tag, a prefix of it, the English name in lower case and the pinyin reading each
            // find exactly ignis and nothing else.
            for (String term : List.of("ignis", "fire", "ign", "huo")) assertEquals(List.of(ignis), names.find(term), term);
            for (String term : List.of("hund", "hundun")) assertEquals(List.of(TCAspects.catalog().require("perditio")), names.find(term), term);

            // Ignis 3 and aqua 1 with 4 as the second value: "!2<ignis<=5" holds because 3 lies in
            // (2, 5], "!sum=4" matches the 4, and "!types>2" fails because only two aspects are
            // present.
            var values = new AspectExpression.Values(Map.of(ignis, 3, TCAspects.catalog().require("aqua"), 1), 4);
            for (String expression : List.of("!ignis", "!fire>=3", "!2<ignis<=5", "!ignis | aer", "!sum=4"))
                assertTrue(AspectExpression.compile(expression, names::find).test(values), expression);
            // "-aqua" excludes stacks that contain aqua, and these values do contain it, so the
            // whole conjunction is false.
            for (String expression : List.of("!ignis & -aqua", "!types>2"))
                assertFalse(AspectExpression.compile(expression, names::find).test(values), expression);
            // An unbalanced parenthesis and a name that resolves to nothing both yield the shared
            // INVALID instance rather than throwing.
            assertSame(AspectExpression.INVALID, AspectExpression.compile("!ignis )", names::find));
            assertSame(AspectExpression.INVALID, AspectExpression.compile("!nonsense", names::find));
        }
    }
}
