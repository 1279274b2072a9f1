/*
 * Turns names containing Han characters into per-character lists of candidate syllables read
 * through reflection from the JECharacters mod, then tests search queries against them.
 * Dictionary.open resolves the mod's match context once and yields null when the mod is absent.
 * spell caches each character's readings and builds a JecPronunciation. matches walks those
 * syllables while keeping the set of query positions reached so far. Both sides replace ü with v,
 * so stored readings and typed queries compare alike.
 */
package vellenix.client.search;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import vellenix.VelleNix;

/**
 * Each inner list holds the alternative readings of one UTF-16 char of the spelled name, in name
 * order.
 */
record JecPronunciation(List<List<String>> syllables) {
    static final class Dictionary {
        private final Object context;
        private final Method getChar;
        private final Method readings;
        private final Map<Character, List<String>> cache = new HashMap<>();

        /**
         * Resolves the static context field and its getChar and pinyins methods; any missing class
         * or member throws, which open turns into null.
         */
        private Dictionary() throws ReflectiveOperationException {
            context = Class.forName("me.towdium.jecharacters.utils.Match").getField("context").get(null);
            getChar = context.getClass().getMethod("getChar", char.class);
            readings = getChar.getReturnType().getMethod("pinyins");
        }

        /**
         * A missing mod class returns null silently; other reflective or linkage failures are
         * logged before returning null.
         */
        static Dictionary open() {
            try {
                return new Dictionary();
            } catch (ClassNotFoundException ignored) {
                return null;
            } catch (ReflectiveOperationException | LinkageError error) {
                VelleNix.LOGGER.warn("Could not load JECharacters aspect name dictionary", error);
                return null;
            }
        }

        /**
         * Returns null for names with no Han code point. Chars come from toCharArray, so a
         * supplementary character contributes two entries, each looked up separately.
         */
        JecPronunciation spell(String name) {
            if (name.codePoints()
                    .noneMatch(code -> Character.UnicodeScript.of(code) == Character.UnicodeScript.HAN))
                return null;
            var syllables = new ArrayList<List<String>>();
            for (char character : name.toCharArray()) {
                syllables.add(cache.computeIfAbsent(character, this::read));
            }
            return new JecPronunciation(syllables);
        }

        private List<String> read(char character) {
            var result = new LinkedHashSet<String>();
            try {
                // Each reading's toString is normalised: ü becomes v and one trailing tone digit
                // is dropped, so lü3 becomes lv. The linked set then merges readings that differ
                // only in tone while keeping first-seen order.
                for (Object pinyin : (Object[]) readings.invoke(getChar.invoke(context, character))) {
                    var syllable = pinyin.toString().replace('ü', 'v');
                    if (!syllable.isEmpty() && Character.isDigit(syllable.charAt(syllable.length() - 1))) {
                        syllable = syllable.substring(0, syllable.length() - 1);
                    }
                    if (!syllable.isEmpty()) result.add(syllable);
                }
            } catch (ReflectiveOperationException error) {
                VelleNix.LOGGER.debug("No JECharacters reading for {}", character, error);
            }
            // A char with no usable reading, or whose lookup failed, matches only itself.
            return result.isEmpty() ? List.of(String.valueOf(character)) : List.copyOf(result);
        }
    }

    /**
     * States are query offsets already consumed. In alphanumeric mode the query must spell the
     * readings from the first syllable onward and end exactly at the end of the last one: for
     * [[zhong],[guo]], zhongguo matches but zhonggu and guo do not. Otherwise a match may start
     * inside any syllable and end inside any later one, so ngg matches via ng from zhong, then g
     * from guo.
     */
    boolean matches(String query, boolean alphanumeric) {
        if (query.isEmpty()) return false;
        var needle = query.replace('ü', 'v');
        var states = new BitSet();
        states.set(0);
        for (int syllable = 0; syllable < syllables.size(); syllable++) {
            var next = new BitSet();
            for (var reading : syllables.get(syllable)) {
                for (int state = states.nextSetBit(0); state >= 0; state = states.nextSetBit(state + 1)) {
                    // Compares only as much of the reading as the query still has left, so the
                    // query may end partway through a reading.
                    int consumed = Math.min(reading.length(), needle.length() - state);
                    if (needle.regionMatches(state, reading, 0, consumed)) {
                        if (state + consumed < needle.length())
                            next.set(state + consumed);
                        else if (!alphanumeric || syllable + 1 == syllables.size()
                                && consumed == reading.length())
                            return true;
                    }
                }
                // Also starts a fresh match at every offset of this reading, letting the query
                // begin mid-syllable.
                if (!alphanumeric) {
                    for (int offset = 0; offset < reading.length(); offset++) {
                        int consumed = Math.min(needle.length(), reading.length() - offset);
                        if (needle.regionMatches(0, reading, offset, consumed)) {
                            if (consumed == needle.length()) return true;
                            next.set(consumed);
                        }
                    }
                }
            }
            states = next;
            // Alphanumeric matching cannot restart at a later syllable, so no surviving offset
            // means no match.
            if (alphanumeric && states.isEmpty()) return false;
        }
        return false;
    }
}
