// Stand-in for Minecraft's Style (host): an immutable text colour plus the formats set on it.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.ChatFormatting;

public final class Style {
    static final Style EMPTY = new Style(null, EnumSet.noneOf(ChatFormatting.class));

    private final Integer color;
    private final EnumSet<ChatFormatting> formats;

    private Style(Integer color, EnumSet<ChatFormatting> formats) {
        this.color = color;
        this.formats = formats;
    }

    public Style m_178520_(int rgb) { return new Style(rgb, formats); } // withColor

    /** A colour replaces the colour, a format is added, RESET clears everything. */
    Style applyFormat(ChatFormatting formatting) {
        if (formatting == ChatFormatting.RESET) return EMPTY;
        if (formatting.color() != null) return new Style(formatting.color(), formats);
        var added = EnumSet.copyOf(formats);
        added.add(formatting);
        return new Style(color, added);
    }

    /** Host side: the RGB colour, null when none is set. */
    public Integer color() { return color; }
    /** Host side: the formats (bold, italic, ...) set. */
    public Set<ChatFormatting> formats() { return Set.copyOf(formats); }
}
