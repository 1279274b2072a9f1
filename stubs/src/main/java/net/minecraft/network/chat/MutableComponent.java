// Stand-in for Minecraft's MutableComponent (host): literal or translatable text, printed through Language.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    /** Null for literal text; the arguments of a translatable key otherwise. */
    private final Object[] args;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    @Override public String getString() {
        if (args == null) return text;
        Object[] shown = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray();
        String pattern = Language.m_128107_().m_6834_(text);
        // A key with no translation prints as the key followed by its arguments.
        if (pattern.equals(text)) return shown.length == 0 ? text : text + " " + Arrays.stream(shown).map(String::valueOf).collect(Collectors.joining(" "));
        try {
            return String.format(Locale.ROOT, pattern, shown);
        } catch (IllegalFormatException badPattern) {
            return pattern;
        }
    }

    @Override public String toString() { return getString(); }
}
