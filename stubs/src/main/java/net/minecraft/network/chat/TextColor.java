// Stand-in for Minecraft's TextColor (host): an RGB text colour, keeping the name of a chat colour it came from.
package net.minecraft.network.chat;

import java.util.Locale;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    /** The chat colour's name (light_purple, ...), null for a colour given as RGB. */
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public int m_131265_() { return value; } // getValue

    /** Host side. */
    public static TextColor fromRgb(int rgb) { return new TextColor(rgb, null); }

    /** Host side: null for a formatting that is no colour. */
    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.color() == null ? null : new TextColor(formatting.color(), formatting.serializedName());
    }

    /** Host side: "#RRGGBB" or a chat colour's name; null when it is neither. */
    public static TextColor parse(String text) {
        if (text.startsWith("#")) {
            try {
                return fromRgb(Integer.parseInt(text.substring(1), 16));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (ChatFormatting formatting : ChatFormatting.values())
            if (formatting.color() != null && formatting.serializedName().equals(text)) return fromLegacyFormat(formatting);
        return null;
    }

    /** Host side: the text JSON form, the name if there is one. */
    public String serialize() { return name != null ? name : String.format(Locale.ROOT, "#%06X", value); }

    /** Colours are equal by their RGB, whatever they were named. */
    @Override public boolean equals(Object other) { return other instanceof TextColor color && color.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return serialize(); }
}
