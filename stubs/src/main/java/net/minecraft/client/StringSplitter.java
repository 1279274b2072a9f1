// Stand-in for Minecraft's StringSplitter (host): measures styled text with a font's advances and wraps it into lines.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class StringSplitter {
    /** The advance of one code point in a style. */
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }

    private final WidthProvider widths;

    public StringSplitter(WidthProvider widths) { this.widths = widths; }

    private record Glyph(int code, Style style, float width) {}

    /** stringWidth: the sum of the advances; § codes take no room. */
    public float m_92384_(FormattedText text) {
        float[] width = {0};
        for (Glyph glyph : glyphs(text, Style.f_131099_)) width[0] += glyph.width();
        return width[0];
    }

    /** componentStyleAtWidth: the style of the character under x in a laid-out line; null left of it or past its end. */
    public Style m_92338_(FormattedCharSequence line, int x) {
        if (line == null || x < 0) return null;
        float[] left = {0};
        Style[] hit = {null};
        line.m_13731_((position, style, code) -> {
            left[0] += widths.getWidth(code, style);
            if (left[0] <= x) return true;
            hit[0] = style;
            return false;
        });
        return hit[0];
    }

    /** splitLines, collected. */
    public List<FormattedText> m_92414_(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> lines = new ArrayList<>();
        m_92393_(text, maxWidth, style, (line, continued) -> lines.add(line));
        return lines;
    }

    /**
     * splitLines: each line break ends a line; a line too wide breaks at its last space, which is dropped, or,
     * with no space, before the glyph that does not fit (a line keeps at least one glyph). The consumer learns
     * whether a line continues a wrapped one. Lines keep the resolved styles; empty text gives one empty line.
     */
    public void m_92393_(FormattedText text, int maxWidth, Style style, BiConsumer<FormattedText, Boolean> consumer) {
        List<Glyph> glyphs = glyphs(text, style);
        int start = 0;
        for (int i = 0; i <= glyphs.size(); i++) {
            if (i < glyphs.size() && glyphs.get(i).code() != '\n') continue;
            wrapParagraph(glyphs.subList(start, i), maxWidth, consumer);
            start = i + 1;
        }
    }

    private static void wrapParagraph(List<Glyph> paragraph, int maxWidth, BiConsumer<FormattedText, Boolean> consumer) {
        int lineStart = 0, lastSpace = -1;
        float width = 0;
        boolean continued = false;
        for (int i = 0; i < paragraph.size(); i++) {
            Glyph glyph = paragraph.get(i);
            if (width + glyph.width() > maxWidth && i > lineStart) {
                // A space that does not fit is itself the break.
                int end = glyph.code() == ' ' ? i : lastSpace >= 0 ? lastSpace : i;
                consumer.accept(line(paragraph.subList(lineStart, end)), continued);
                continued = true;
                lastSpace = -1;
                width = 0;
                if (end == i && glyph.code() == ' ') {
                    lineStart = i + 1;
                    continue;
                }
                lineStart = end == i ? i : end + 1;
                for (int j = lineStart; j < i; j++) width += paragraph.get(j).width();
                // The word carried down may itself be too wide with this glyph: it is cut here.
                if (width + glyph.width() > maxWidth && i > lineStart) {
                    consumer.accept(line(paragraph.subList(lineStart, i)), true);
                    lineStart = i;
                    width = 0;
                }
            }
            if (glyph.code() == ' ') lastSpace = i;
            width += glyph.width();
        }
        consumer.accept(line(paragraph.subList(lineStart, paragraph.size())), continued);
    }

    /** Equal neighbouring styles share one piece. */
    private static FormattedText line(List<Glyph> glyphs) {
        MutableComponent line = Component.m_237119_();
        StringBuilder run = new StringBuilder();
        Style style = null;
        for (Glyph glyph : glyphs) {
            if (style != null && !style.equals(glyph.style())) {
                line.m_7220_(Component.m_237113_(run.toString()).m_6270_(style));
                run.setLength(0);
            }
            style = glyph.style();
            run.appendCodePoint(glyph.code());
        }
        if (style != null) line.m_7220_(Component.m_237113_(run.toString()).m_6270_(style));
        return line;
    }

    private List<Glyph> glyphs(FormattedText text, Style parent) {
        List<Glyph> glyphs = new ArrayList<>();
        text.m_7451_((style, piece) -> {
            StringDecomposer.m_14346_(piece, style, (position, resolved, code) -> glyphs.add(new Glyph(code, resolved, widths.getWidth(code, resolved))));
            return Optional.empty();
        }, parent);
        return glyphs;
    }
}
