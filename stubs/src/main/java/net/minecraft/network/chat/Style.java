// Stand-in for Minecraft's Style (host): an immutable text style; each field may be unset, and is then taken from the parent.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final Style f_131099_ = new Style(null, null, null, null, null, null, null, null, null, null); // EMPTY
    static final Style EMPTY = f_131099_;

    private final TextColor color;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final String insertion;
    private final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
            ClickEvent clickEvent, HoverEvent hoverEvent, String insertion, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    /** Host side: every field at once, as the JSON reader builds a style; null leaves a field to the parent. */
    static Style of(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated,
            ClickEvent clickEvent, HoverEvent hoverEvent, String insertion, ResourceLocation font) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    public TextColor m_131135_() { return color; } // getColor
    public boolean m_131154_() { return bold == Boolean.TRUE; } // isBold
    public boolean m_131171_() { return underlined == Boolean.TRUE; } // isUnderlined
    public boolean m_131168_() { return strikethrough == Boolean.TRUE; } // isStrikethrough
    public ClickEvent m_131182_() { return clickEvent; } // getClickEvent
    public HoverEvent m_131186_() { return hoverEvent; } // getHoverEvent
    public String m_131189_() { return insertion; } // getInsertion
    private boolean italic() { return italic == Boolean.TRUE; }
    private boolean obfuscated() { return obfuscated == Boolean.TRUE; }
    private ResourceLocation font() { return font == null ? DEFAULT_FONT : font; }
    private static final ResourceLocation DEFAULT_FONT = new ResourceLocation("minecraft", "default");

    public Style m_131148_(TextColor color) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withColor
    public Style m_131140_(ChatFormatting formatting) { return m_131148_(formatting == null ? null : TextColor.fromLegacyFormat(formatting)); } // withColor
    public Style m_178520_(int rgb) { return m_131148_(TextColor.fromRgb(rgb)); } // withColor
    public Style m_131136_(Boolean bold) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withBold
    public Style m_131155_(Boolean italic) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withItalic
    public Style m_131162_(Boolean underlined) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withUnderlined
    public Style m_178522_(Boolean strikethrough) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withStrikethrough
    public Style m_178524_(Boolean obfuscated) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withObfuscated
    public Style m_131142_(ClickEvent clickEvent) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withClickEvent
    public Style m_131144_(HoverEvent hoverEvent) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withHoverEvent
    public Style m_131138_(String insertion) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withInsertion
    public Style m_131150_(ResourceLocation font) { return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font); } // withFont

    /** applyTo: the fields this style leaves unset are taken from the parent. */
    public Style m_131146_(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent, insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }

    /** withStyle(ChatFormatting): a colour replaces the colour, a format is switched on, RESET clears everything. */
    Style applyFormat(ChatFormatting formatting) {
        return switch (formatting) {
            case RESET -> EMPTY;
            case BOLD -> m_131136_(true);
            case ITALIC -> m_131155_(true);
            case UNDERLINE -> m_131162_(true);
            case STRIKETHROUGH -> m_178522_(true);
            case OBFUSCATED -> m_178524_(true);
            default -> m_131140_(formatting);
        };
    }

    /**
     * Host side, for a legacy § code inside a string: a format is switched on; a colour replaces the colour and
     * switches every format off, keeping click, hover, insertion and font. RESET is left to the caller.
     */
    public Style applyLegacyFormat(ChatFormatting formatting) {
        if (formatting.color() == null && formatting != ChatFormatting.RESET) return applyFormat(formatting);
        return new Style(TextColor.fromLegacyFormat(formatting), false, false, false, false, false, clickEvent, hoverEvent, insertion, font);
    }

    /** Host side, for the JSON writer: the fields as set, null where unset. */
    TextColor rawColor() { return color; }
    Boolean rawBold() { return bold; }
    Boolean rawItalic() { return italic; }
    Boolean rawUnderlined() { return underlined; }
    Boolean rawStrikethrough() { return strikethrough; }
    Boolean rawObfuscated() { return obfuscated; }
    ResourceLocation rawFont() { return font; }

    /** As in the game, an unset flag equals false and an unset font the default font. */
    @Override public boolean equals(Object other) {
        return this == other || other instanceof Style style && m_131154_() == style.m_131154_() && italic() == style.italic()
                && m_131171_() == style.m_131171_() && m_131168_() == style.m_131168_() && obfuscated() == style.obfuscated()
                && Objects.equals(color, style.color) && Objects.equals(clickEvent, style.clickEvent)
                && Objects.equals(hoverEvent, style.hoverEvent) && Objects.equals(insertion, style.insertion)
                && font().equals(style.font());
    }

    @Override public int hashCode() {
        return Objects.hash(color, m_131154_(), italic(), m_131171_(), m_131168_(), obfuscated(), clickEvent, hoverEvent, insertion, font());
    }

    @Override public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough
                + ", obfuscated=" + obfuscated + ", clickEvent=" + clickEvent + ", hoverEvent=" + hoverEvent + ", insertion=" + insertion + ", font=" + font + "}";
    }
}
