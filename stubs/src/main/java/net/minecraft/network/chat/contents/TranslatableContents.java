// Stand-in for Minecraft's TranslatableContents (host): a lang key with its fallback and arguments, printed through Language.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraftforge.internal.TextComponentMessageFormatHandler;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String m_237508_() { return key; } // getKey
    public String m_264577_() { return fallback; } // getFallback
    public Object[] m_237523_() { return args; } // getArgs

    /**
     * Parts are rebuilt from the template on every visit here, while the game keeps its decomposed
     * parts until the language changes.
     */
    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText part : decompose()) {
            Optional<T> result = part.m_7451_(consumer, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /**
     * The translation (else the fallback) cut at its %s, %n$s and %% into literal pieces and arguments, which keep
     * their own styles; with no placeholder, Forge's MessageFormat handler gets a try. A template that does not
     * fit its arguments prints as it is. A key with neither translation nor fallback prints as the key followed
     * by its arguments.
     */
    private List<FormattedText> decompose() {
        Language language = Language.m_128107_();
        List<FormattedText> parts = new ArrayList<>();
        // A key with neither translation nor fallback prints here as the key, then each argument
        // after a space; the game instead uses the key itself as the template, so its arguments
        // show only where the key has placeholders.
        if (fallback == null && !language.m_6722_(key)) {
            parts.add(literal(key));
            for (Object arg : args) {
                parts.add(literal(" "));
                parts.add(argument(arg));
            }
            return parts;
        }
        String template = fallback == null ? language.m_6834_(key) : language.m_118919_(key, fallback);
        try {
            Matcher matcher = FORMAT.matcher(template);
            int next = 0, cursor = 0;
            while (matcher.find(cursor)) {
                String before = template.substring(cursor, matcher.start());
                if (before.indexOf('%') >= 0) throw new IllegalArgumentException(template);
                if (!before.isEmpty()) parts.add(literal(before));
                if (matcher.group().equals("%%")) parts.add(literal("%"));
                else {
                    if (!"s".equals(matcher.group(2))) throw new IllegalArgumentException("Unsupported format: " + matcher.group());
                    int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
                    if (index < 0 || index >= args.length) throw new IllegalArgumentException("No argument " + index + " in " + template);
                    parts.add(argument(args[index]));
                }
                cursor = matcher.end();
            }
            if (cursor == 0) cursor = TextComponentMessageFormatHandler.handle(this, parts::add, args, template);
            if (cursor < template.length()) {
                String tail = template.substring(cursor);
                if (tail.indexOf('%') >= 0) throw new IllegalArgumentException(template);
                parts.add(literal(tail));
            }
            return parts;
        } catch (IllegalArgumentException badTemplate) {
            return List.of(literal(template));
        }
    }

    private static FormattedText literal(String text) { return FormattedText.m_130762_(text, Style.f_131099_); }

    private static FormattedText argument(Object arg) { return arg instanceof Component component ? component : literal(String.valueOf(arg)); }

    @Override public boolean equals(Object other) {
        return other instanceof TranslatableContents contents && contents.key.equals(key)
                && Objects.equals(contents.fallback, fallback) && Arrays.equals(contents.args, args);
    }

    @Override public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
