/*
 * Converts legacy research prose into linked book text, and splits legacy pages into separate
 * text, picture and divider pages. A cached glossary of aspect names, aspect aliases and research
 * names, sorted longest first, drives two steps: removing formatting codes in front of names of
 * other research entries, and greedy left-to-right linking in link. The prose overloads flatten a
 * string or a component into plain text plus one Style per UTF-16 char before linking. expand
 * parses a page's translated text, flushes accumulated text as a TEXT page whenever a picture or
 * divider part appears, and hands the list to BookAmendments.legacy. A shared linkedResearch set,
 * when given, limits each research entry to one link across calls.
 */
package vellenix.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.StringDecomposer;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchDefinitions;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchRequirements;
import vellenix.research.ResearchText;
import vellenix.resources.ExternalChineseLocalization;

public final class BookLegacyImport {
    /**
     * One glossary entry: the text to find, the JSON passed to BookComponents.decode on a match,
     * and whether matching is case-insensitive and limited to whole-word boundaries.
     */
    private record Word(String text, JsonObject component, boolean latin) {}
    /**
     * Identity keys for the cache held in words; glossary rebuilds when either reference differs
     * from the current language or display snapshot.
     */
    private static Language language;
    private static ResearchDefinitions.Snapshot definitions;
    private static List<Word> words = List.of();

    private BookLegacyImport() {
    }

    // Cached until the language or the displayed research definitions change; longest words come first.
    private static List<Word> glossary() {
        // This is a reference comparison, so a new snapshot object triggers a rebuild even if its
        // content is identical.
        if (language == Language.m_128107_() && definitions == ResearchDefinitions.display()) return words;
        language = Language.m_128107_();
        definitions = ResearchDefinitions.display();
        var result = new ArrayList<Word>();
        for (Aspect aspect : TCAspects.catalog().all()) {
            var json = new JsonObject();
            json.addProperty("aspect", aspect.tag());
            result.add(new Word(aspect.displayName(), json, true));
            var description = language.m_6834_(aspect.descriptionKey());
            // An untranslated key comes back unchanged, so aliases are built only for aspects
            // whose description key has a translation.
            if (!description.equals(aspect.descriptionKey())) {
                // Each alias, such as the description followed by 要素, is non-latin and links to
                // the plain aspect component.
                for (var alias : List.of(description + "要素", description + "之要素", description + "系要素")) {
                    result.add(new Word(alias, json, false));
                    // The aspect name followed by a bracketed alias, in ASCII or full-width
                    // brackets, becomes one longer word. The bracket text is then kept as a black,
                    // non-underlined extra after the aspect instead of being matched separately.
                    // Each translated aspect gets three aliases and six bracketed forms.
                    for (var brackets : List.of(new String[]{"(", ")"}, new String[]{"（", "）"})) {
                        var suffix = brackets[0] + alias + brackets[1];
                        // deepCopy keeps the shared base json free of the extra array, because the
                        // plain aspect word still uses it.
                        var combined = json.deepCopy();
                        var explanation = new JsonObject();
                        explanation.addProperty("text", suffix);
                        explanation.addProperty("underlined", false);
                        explanation.addProperty("color", "black");
                        var extra = new JsonArray();
                        extra.add(explanation);
                        combined.add("extra", extra);
                        result.add(new Word(aspect.displayName() + suffix, combined, true));
                    }
                }
            }
        }
        for (ResearchDefinition research : ResearchCatalogs.bundled().all()) {
            // Mirror, tutorial and disabled entries never become link targets.
            if (research.mirror() || research.tutorial() || !ResearchCatalogs.enabled(research)) continue;
            var key = "tc.research_name." + research.key();
            var name = language.m_6834_(key);
            // Names shorter than two chars and a few generic words are excluded, so they are not
            // linked wherever they appear.
            if (!name.equals(key) && name.length() >= 2 && !Set.of("研究", "要素", "魔法", "基础").contains(name)) {
                var json = new JsonObject();
                json.addProperty("research", research.key());
                // Only pure-ASCII names get Latin matching; any other code point makes the name
                // exact-case with no boundary check.
                result.add(new Word(name, json, name.codePoints().allMatch(c -> c < 128)));
            }
        }
        // Longest first means match returns the longest candidate at an offset, so an aspect with
        // its bracketed alias wins over the bare aspect name; equal lengths keep insertion order.
        result.sort(Comparator.<Word>comparingInt(w -> w.text().length()).reversed());
        words = List.copyOf(result);
        return words;
    }

    public static Component prose(String text, Style initial) {
        return prose(text, initial, "");
    }

    public static Component prose(String text, Style initial, String research) {
        return prose(text, initial, research, AspectTextColorMode.DEFAULT);
    }

    public static Component prose(String text, Style initial, String research, AspectTextColorMode defaultColorMode) {
        return prose(text, initial, research, defaultColorMode, null);
    }

    /**
     * Formatting codes in front of other research names are removed first, then the string is
     * flattened into chars and per-char styles.
     */
    public static Component prose(String text, Style initial, String research, AspectTextColorMode defaultColorMode, Set<String> linkedResearch) {
        text = withoutAdjacentResearchFormatting(text, initial, research);
        var plain = new StringBuilder();
        var styles = new ArrayList<Style>();
        StringDecomposer.m_14346_(text, initial, (index, style, code) -> {
            plain.appendCodePoint(code);
            // A supplementary code point takes two chars in plain, so its style is added twice;
            // this keeps styles indexed by char position, as link expects.
            for (var i = 0; i < Character.charCount(code); i++) styles.add(style);
            return true;
        });
        return link(plain.toString(), styles, research, defaultColorMode, linkedResearch);
    }

    public static Component prose(Component source, String research) {
        return prose(source, research, AspectTextColorMode.DEFAULT, null);
    }

    public static Component prose(Component source, String research, AspectTextColorMode defaultColorMode) {
        return prose(source, research, defaultColorMode, null);
    }

    /**
     * Visits each literal piece of the component with its resolved style, then decodes any
     * section-sign codes inside the piece, so nested formatting still ends up in the per-char
     * style list.
     */
    public static Component prose(Component source, String research, AspectTextColorMode defaultColorMode, Set<String> linkedResearch) {
        var text = new StringBuilder();
        var styles = new ArrayList<Style>();
        source.m_7451_((style, value) -> {
            StringDecomposer.m_14346_(value, style, (index, s, code) -> {
                text.appendCodePoint(code);
                for (var i = 0; i < Character.charCount(code); i++) styles.add(s);
                return true;
            });
            // Returning empty keeps the visitor going through every piece.
            return Optional.empty();
        }, Style.f_131099_);
        return link(text.toString(), styles, research, defaultColorMode, linkedResearch);
    }

    /**
     * Rebuilds a string containing formatting codes as sibling literal components, one per run of
     * equal style.
     */
    private static Component plain(String text, Style style) {
        var out = Component.m_237119_();
        var run = new StringBuilder();
        var current = new Style[]{style};
        StringDecomposer.m_14346_(text, style, (index, s, code) -> {
            // A new sibling starts only when the style changes; formatting codes themselves never
            // reach run.
            if (!s.equals(current[0])) {
                if (!run.isEmpty()) {
                    out.m_7220_(Component.m_237113_(run.toString()).m_130948_(current[0]));
                    run.setLength(0);
                }
                current[0] = s;
            }
            run.appendCodePoint(code);
            return true;
        });
        if (!run.isEmpty()) out.m_7220_(Component.m_237113_(run.toString()).m_130948_(current[0]));
        return out;
    }

    private static boolean latinLetter(char c) {
        return Character.isLetter(c) && Character.UnicodeScript.of(c) == Character.UnicodeScript.LATIN;
    }

    // Latin words match case-insensitively and only on whole-word boundaries.
    private static Word match(String text, int offset, List<Word> dictionary) {
        // Scans the dictionary in its length-descending order and returns the first hit, which is
        // the longest matching word at this offset, or null.
        for (var word : dictionary)
            if (text.regionMatches(word.latin(), offset, word.text(), 0, word.text().length())
                    && (!word.latin() || ((offset == 0 || !latinLetter(text.charAt(offset - 1)))
                    && (offset + word.text().length() == text.length() || !latinLetter(text.charAt(offset + word.text().length())))))) return word;
        return null;
    }

    /**
     * True when the word links to the research entry currently being shown.
     */
    private static boolean self(Word word, String research) {
        return word.component().has("research") && word.component().get("research").getAsString().equals(research);
    }

    // Strips the formatting codes directly preceding names of other research entries.
    private static String withoutAdjacentResearchFormatting(String source, Style initial, String research) {
        // Without any section sign there are no codes to strip.
        if (source.indexOf('\u00a7') < 0) return source;
        var plain = new StringBuilder();
        var offsets = new ArrayList<Integer>();
        StringDecomposer.m_14346_(source, initial, (index, style, code) -> {
            plain.appendCodePoint(code);
            // offsets maps each plain char to its index in source, so a match in the plain text
            // can be traced back to the codes before it.
            for (var i = 0; i < Character.charCount(code); i++) offsets.add(index + i);
            return true;
        });
        var text = plain.toString();
        var dictionary = glossary();
        var removed = new BitSet(source.length());
        for (var i = 0; i < text.length();) {
            var word = match(text, i, dictionary);
            if (word == null) {
                i++;
                continue;
            }
            // Example: in "§l§aFire rune", where Fire names another research entry, the word
            // starts at source index 4. The loop steps back over §a and §l to index 0 and removes
            // [0, 4), leaving "Fire rune". Only valid formatting codes directly before the word
            // are removed.
            if (word.component().has("research") && !self(word, research)) {
                var end = offsets.get(i);
                var start = end;
                while (start >= 2 && source.charAt(start - 2) == '\u00a7'
                        && ChatFormatting.m_126645_(source.charAt(start - 1)) != null) start -= 2;
                removed.set(start, end);
            }
            // Skipping the whole matched word keeps matches non-overlapping, as link does.
            i += word.text().length();
        }
        if (removed.isEmpty()) return source;
        var result = new StringBuilder();
        for (var i = 0; i < source.length(); i++) if (!removed.get(i)) result.append(source.charAt(i));
        return result.toString();
    }

    /**
     * Builds the result from literal runs of equal style and replaces each glossary match with its
     * decoded component; styles holds one entry per char of text.
     */
    private static MutableComponent link(String text, List<Style> styles, String research, AspectTextColorMode defaultColorMode, Set<String> linkedResearch) {
        var result = Component.m_237119_();
        var buffer = new StringBuilder();
        var dictionary = glossary();
        var current = Style.f_131099_;
        // Chars before literalUntil are copied literally. It covers words that matched but must
        // not be linked, so shorter glossary words inside them stay unlinked too.
        var literalUntil = 0;
        for (var i = 0; i < text.length();) {
            if (!styles.get(i).equals(current)) {
                if (!buffer.isEmpty()) {
                    result.m_7220_(Component.m_237113_(buffer.toString()).m_130948_(current));
                    buffer.setLength(0);
                }
                current = styles.get(i);
            }
            // Text whose style carries the book_correction marker is never linked.
            var match = i >= literalUntil && !"thaumcraft:book_correction".equals(current.m_131189_()) ? match(text, i, dictionary) : null;
            // A word naming the current research entry stays plain text.
            if (match != null && self(match, research)) {
                literalUntil = i + match.text().length();
                match = null;
            }
            if (match != null && match.component().has("research")) {
                var key = ResearchRequirements.canonical(match.component().get("research").getAsString());
                // linkedResearch.add returns false for a key already present, so a shared set
                // gives each entry one link; hidden entries are suppressed without being recorded.
                if (BookComponents.hidden(key) || linkedResearch != null && !linkedResearch.add(key)) {
                    literalUntil = i + match.text().length();
                    match = null;
                }
            }
            if (match == null) {
                buffer.append(text.charAt(i++));
                continue;
            }
            if (!buffer.isEmpty()) {
                result.m_7220_(Component.m_237113_(buffer.toString()).m_130948_(current));
                buffer.setLength(0);
            }
            var component = BookComponents.decode(match.component(), null, defaultColorMode, null).m_6881_();
            // The decoded component is copied, then its style is combined with the surrounding
            // run's style so the inherited formatting still applies.
            component.m_6270_(component.m_7383_().m_131146_(current));
            result.m_7220_(component);
            // The whole match is consumed using the style at its first char; style changes inside
            // the matched text do not split it.
            i += match.text().length();
        }
        if (!buffer.isEmpty()) result.m_7220_(Component.m_237113_(buffer.toString()).m_130948_(current));
        return result;
    }

    public static List<ResearchPage> expand(ResearchPage page) {
        return expand(page, "", null);
    }

    public static List<ResearchPage> expand(ResearchPage page, String research) {
        return expand(page, research, null);
    }

    public static List<ResearchPage> expand(ResearchPage page, String research, Set<String> linkedResearch) {
        // A page without a true import_legacy flag passes through unchanged as a single-element
        // list.
        if (!page.properties().has("import_legacy") || !page.properties().get("import_legacy").getAsBoolean()) return List.of(page);
        var key = page.text().orElse("");
        var external = ExternalChineseLocalization.isExternal(BookTypography.locale(), key);
        // BookTypography patches the translated text, and formatting before other research names
        // is stripped, before parsing.
        var source = withoutAdjacentResearchFormatting(BookTypography.patch(key, Language.m_128107_().m_6834_(key)), Style.f_131099_, research);
        var result = new ArrayList<ResearchPage>();
        var text = new StringBuilder();
        var style = Style.f_131099_;
        var after = false;
        var index = 0;
        // Text parts accumulate; a picture or divider part first flushes the accumulated text as
        // its own TEXT page and then adds itself, so page order follows the source.
        for (var part : ResearchText.parseForDisplay(source)) {
            if (part instanceof ResearchText.Text prose) {
                text.append(prose.value());
                after = false;
                continue;
            }
            if (part instanceof ResearchText.Break) {
                // A line break directly after a picture or divider is dropped once, since the new
                // page already separates them.
                if (after) {
                    after = false;
                    continue;
                }
                text.append('\n');
                continue;
            }
            // One trailing newline before a picture or divider is trimmed.
            if (!text.isEmpty() && text.charAt(text.length() - 1) == '\n') text.setLength(text.length() - 1);
            if (!text.isEmpty()) {
                result.add(text(page, index++, text.toString(), style, research));
                var end = new Style[]{style};
                // The appended NUL char makes the decomposer report one more char after any
                // trailing formatting codes. end then holds the style in effect at the very end,
                // and the next TEXT page starts with it.
                StringDecomposer.m_14346_(text + "\0", style, (i, s, c) -> {
                    end[0] = s;
                    return true;
                });
                style = end[0];
                text.setLength(0);
            }
            var json = new JsonObject();
            // index is shared by text and picture pages, giving ids such as id/part/0 and
            // id/part/1 in source order.
            json.addProperty("id", page.id() + "/part/" + index++);
            if (part instanceof ResearchText.Picture picture) {
                json.addProperty("type", "ILLUSTRATION");
                json.addProperty("image", picture.texture());
                json.addProperty("u", picture.u());
                json.addProperty("v", picture.v());
                json.addProperty("width", picture.width());
                json.addProperty("height", picture.height());
                json.addProperty("scale", picture.scale());
                // When item images are found for the picture, it becomes an ITEM page whose size
                // is the drawn height, rounded and at least 1; height 16 at scale 0.5 gives 8.
                BookItemImages.find(picture).ifPresent(items -> {
                    json.addProperty("type", "ITEM");
                    json.add("items", items);
                    json.addProperty("size", Math.max(1, Math.round(picture.height() * picture.scale())));
                    json.remove("image");
                });
            } else {
                json.addProperty("type", "DIVIDER");
            }
            result.add(ResearchPage.decode(json));
            after = true;
        }
        // Leftover text becomes a final page, and a page with no parts still yields one empty TEXT
        // page, so the list passed on is never empty.
        if (!text.isEmpty() || result.isEmpty()) result.add(text(page, index, text.toString(), style, research));
        return BookAmendments.legacy(page, result, research, external, linkedResearch);
    }

    /**
     * Splits the styled text into runs with plain, serializes them into a TEXT page's JSON and
     * decodes it.
     */
    private static ResearchPage text(ResearchPage page, int index, String text, Style style, String research) {
        var json = new JsonObject();
        json.addProperty("id", page.id() + "/part/" + index);
        json.addProperty("type", "TEXT");
        json.add("text", Component.Serializer.m_130716_(plain(text, style)));
        return ResearchPage.decode(json);
    }
}
