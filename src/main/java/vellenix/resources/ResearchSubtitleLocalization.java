/*
 * Rewrites research localization strings. Tutorial research names gain a tutorial or addon-guide
 * prefix, in Chinese or English depending on the language code or on Han characters in the value.
 * Chinese research text loses its leading bracketed tags but keeps any leading § formatting codes.
 * The string form does this with a regex replace, and the Component form applies the same cut to
 * each styled part, tracking offsets in the flattened text. normalizeExternal behaves exactly like
 * normalize, while normalizeNative applies only the title rule.
 */
package vellenix.resources;

import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class ResearchSubtitleLocalization {
    private static final Set<String> CHINESE = Set.of("zh_cn", "zh_tw", "zh_hk");
    /**
     * Group 1 captures the leading § codes. One or more bracketed tags follow, each starting with
     * a letter and at most 32 characters inside the brackets, with optional spaces or tabs. For
     * example "§l[intro] Text" becomes "§lText".
     */
    private static final Pattern PREFIX =
            Pattern.compile("^((?:§[0-9a-fk-or])*)[ \\t]*(?:\\[[a-z][a-z0-9_+&.: -]{0,31}\\][ \\t]*)+", Pattern.CASE_INSENSITIVE);

    private ResearchSubtitleLocalization() {
    }

    public static String normalize(String language, String key, String value) {
        // A changed title returns early. An unchanged one falls through, and a name key never
        // starts with the research-text prefix, so it comes back as is.
        if (key.startsWith("tc.research_name.")) {
            String tutorialTitle = normalizeTutorialTitle(language, key, value);
            if (!tutorialTitle.equals(value)) {
                return tutorialTitle;
            }
        }
        // Chinese research text drops leading bracketed tags but keeps formatting codes.
        if (!CHINESE.contains(language) || !key.startsWith("tc.research_text.")) {
            return value;
        }
        return PREFIX.matcher(value).replaceFirst("$1");
    }

    public static String normalizeExternal(String language, String key, String value) {
        return normalize(language, key, value);
    }

    public static String normalizeNative(String language, String key, String value) {
        return key.startsWith("tc.research_name.") ? normalizeTutorialTitle(language, key, value) : value;
    }

    // Adds a tutorial or addon-guide prefix to tutorial research names that lack one.
    private static String normalizeTutorialTitle(String language, String key, String value) {
        String id = key.substring("tc.research_name.".length());
        // Only ids such as "TUT_BASICS" or "mod:TUT_X" qualify, and ids ending in _PREREQUISITE_1
        // are left alone. In en_us, "TUT_ADDON_FOO" with "Pipes" gives "Addon Guide: Pipes".
        if (!id.matches("(?:[a-z0-9_]+:)?TUT_[A-Z0-9_]+") || id.endsWith("_PREREQUISITE_1")) {
            return value;
        }
        // Han characters in the value switch to the Chinese prefixes even when the language code
        // is not Chinese.
        boolean chinese = CHINESE.contains(language) || value.codePoints()
                .anyMatch(code -> Character.UnicodeScript.of(code) == Character.UnicodeScript.HAN);
        if (chinese) {
            if (value.startsWith("教程：") || value.startsWith("扩展介绍：") || value.startsWith("攻略：")) {
                return value;
            }
            // The short addon prefix is replaced by the long one instead of stacking a second
            // prefix on top of it.
            if (value.startsWith("扩展：")) {
                return "扩展介绍：" + value.substring("扩展：".length());
            }
            return (id.contains("TUT_ADDON_") ? "扩展介绍：" : "教程：") + value;
        }
        if (value.startsWith("Tutorial: ") || value.startsWith("Addon Guide: ")
                || value.startsWith("Extension: ") || value.startsWith("Guide: ")) {
            return value;
        }
        if (value.startsWith("Addon: ")) {
            return "Addon Guide: " + value.substring("Addon: ".length());
        }
        return (id.contains("TUT_ADDON_") ? "Addon Guide: " : "Tutorial: ") + value;
    }

    public static MutableComponent normalize(String language, Component source) {
        // Non-Chinese languages, and text with no leading tag, return source.m_6881_() without
        // cutting anything.
        if (!CHINESE.contains(language)) {
            return source.m_6881_();
        }
        Matcher prefix = PREFIX.matcher(source.getString());
        if (!prefix.find()) {
            return source.m_6881_();
        }
        // The removed span runs from the end of the § codes to the end of the whole match,
        // measured in indices of the flattened string.
        int removeStart = prefix.end(1);
        int removeEnd = prefix.end();
        var result = Component.m_237119_();
        // A one-element array is used because the visitor lambda cannot reassign a local counter.
        var position = new int[] {0};
        source.m_7451_((style, part) -> {
            int start = position[0];
            position[0] += part.length();
            // Each part keeps only what lies outside the span, clamped to its own length. With
            // parts "§l[a] " and "Hi", removeStart 2 and removeEnd 6, the first part keeps "§l".
            // For the second part, start is 6, so before and after are both 0 and "Hi" is kept
            // whole.
            int before = Math.max(0, Math.min(part.length(), removeStart - start));
            int after = Math.max(0, Math.min(part.length(), removeEnd - start));
            String remaining = part.substring(0, before) + part.substring(after);
            if (!remaining.isEmpty()) {
                result.m_7220_(Component.m_237113_(remaining).m_6270_(style));
            }
            // Returning an empty Optional keeps the visitor going through every part.
            return Optional.empty();
        }, Style.f_131099_);
        return result;
    }
}
