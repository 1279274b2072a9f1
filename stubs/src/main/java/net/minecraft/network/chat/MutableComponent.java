// Stand-in for Minecraft's MutableComponent (host): literal or translatable text, printed through Language, with its style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    /** Null for literal text; the arguments of a translatable key otherwise. */
    private final Object[] args;

    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; } // append
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); } // append
    public MutableComponent m_130940_(ChatFormatting formatting) { style = style.applyFormat(formatting); return this; } // withStyle
    public MutableComponent m_130938_(UnaryOperator<Style> change) { style = change.apply(style); return this; } // withStyle

    /** Host side: the style set on this component itself. */
    public Style style() { return style; }

    /** As in the game, the plain text of this component followed by that of its siblings; styles add nothing. */
    @Override public String getString() {
        return siblings.stream().map(Component::getString).collect(Collectors.joining("", contents(), ""));
    }

    private String contents() {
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
