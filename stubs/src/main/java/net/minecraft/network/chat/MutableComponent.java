// Stand-in for Minecraft's MutableComponent (host): literal or translatable contents (printed through Language), its style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    public static MutableComponent m_237204_(ComponentContents contents) { return new MutableComponent(contents); } // create

    @Override public ComponentContents m_214077_() { return contents; } // getContents
    @Override public List<Component> m_7360_() { return siblings; } // getSiblings
    @Override public Style m_7383_() { return style; } // getStyle

    public MutableComponent m_6270_(Style style) { this.style = style; return this; } // setStyle
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; } // append
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); } // append
    public MutableComponent m_130940_(ChatFormatting formatting) { style = style.applyFormat(formatting); return this; } // withStyle
    public MutableComponent m_130944_(ChatFormatting... formattings) { for (ChatFormatting formatting : formattings) m_130940_(formatting); return this; } // withStyle
    public MutableComponent withStyle(ChatFormatting... formattings) { return m_130944_(formattings); }
    public MutableComponent m_130938_(UnaryOperator<Style> change) { style = change.apply(style); return this; } // withStyle
    /** withStyle: the given style's set fields over this component's own. */
    public MutableComponent m_130948_(Style change) { style = change.m_131146_(style); return this; } // withStyle

    /** As in the game, equal contents, style and siblings. */
    @Override public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent component && component.contents.equals(contents)
                && component.style.equals(style) && component.siblings.equals(siblings);
    }

    @Override public int hashCode() { return Objects.hash(contents, style, siblings); }

    @Override public String toString() { return getString(); }
}
