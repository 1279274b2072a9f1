/*
 * Holds the lowercase names a search term may match for each aspect, and resolves a term to
 * aspects. The constructor splits translated and Chinese names into aliases and turns each Chinese
 * alias into a pronunciation through spell, dropping those that come back null. find prefers exact
 * matches over every name form and falls back to partial matches only when nothing matched
 * exactly.
 */
package vellenix.client.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Function;

import vellenix.aspect.Aspect;

/** Latin, tag, translated and pinyin aliases of each aspect. */
final class AspectNames {
    private record Name(Aspect aspect, String latin, List<String> translated, List<JecPronunciation> pinyin) {}

    private final List<Name> names = new ArrayList<>();

    AspectNames(Collection<Aspect> aspects, Function<Aspect, String> translation,
            Function<Aspect, String> chinese, Function<String, JecPronunciation> spell) {
        for (Aspect aspect : aspects) {
            List<String> translated = aliases(translation.apply(aspect));
            List<JecPronunciation> pinyin = aliases(chinese.apply(aspect)).stream()
                    .map(spell)
                    .filter(Objects::nonNull)
                    .toList();
            names.add(new Name(aspect, aspect.displayName().toLowerCase(Locale.ROOT), translated, pinyin));
        }
    }

    /**
     * Splits on ASCII and full-width commas, the ideographic comma, and ASCII or full-width
     * semicolons, then trims and removes blanks and duplicates; an empty string yields no aliases.
     */
    private static List<String> aliases(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[,\uFF0C\u3001;\uFF1B]"))
                .map(String::strip)
                .filter(s -> !s.isEmpty())
                .distinct()
                .toList();
    }

    List<Aspect> find(String term) {
        ArrayList<Aspect> exact = new ArrayList<>();
        ArrayList<Aspect> partial = new ArrayList<>();
        for (Name name : names) {
            if (name.latin.equals(term) || name.aspect.tag().equals(term)
                    || name.translated.contains(term)
                    || name.pinyin.stream().anyMatch(p -> p.matches(term, true))) {
                exact.add(name.aspect);
            } else if (exact.isEmpty() && (name.latin.startsWith(term)
                    || name.aspect.tag().startsWith(term)
                    || name.translated.stream().anyMatch(s -> s.contains(term))
                    || name.pinyin.stream().anyMatch(p -> p.matches(term, false)))) {
                partial.add(name.aspect);
            }
        }
        // Result order follows the aspect order given to the constructor.
        return List.copyOf(exact.isEmpty() ? partial : exact);
    }
}
