// Stand-in for Minecraft's Font (host): no glyphs are loaded, so every character advances 6 pixels, the width of most of the game's ASCII glyphs; lines are 9 pixels high.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    private static final int ADVANCE = 6;

    public final int f_92714_ = 9; // lineHeight

    private record Line(String text) implements FormattedCharSequence {}

    public int m_92895_(String text) { return text.codePointCount(0, text.length()) * ADVANCE; } // width
    public int m_92852_(FormattedText text) { return m_92895_(text.getString()); } // width

    /** Line width of a sequence this font laid out, for GuiGraphics' drawString result. */
    int width(FormattedCharSequence line) { return line instanceof Line l ? m_92895_(l.text()) : 0; }
    public int m_92724_(FormattedCharSequence text) { return width(text); } // width

    /** plainSubstrByWidth: the longest start of the text no wider than maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / ADVANCE);
        return fit >= text.codePointCount(0, text.length()) ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /**
     * split: wraps at spaces (the space at a break is dropped) and at line breaks; a word wider than
     * the limit is cut between characters. Empty text gives one empty line.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        var lines = new ArrayList<FormattedCharSequence>();
        for (String paragraph : text.getString().split("\n", -1)) {
            var line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String joined = line.isEmpty() ? word : line + " " + word;
                if (m_92895_(joined) <= maxWidth) {
                    line.setLength(0);
                    line.append(joined);
                    continue;
                }
                if (!line.isEmpty()) lines.add(new Line(line.toString()));
                line.setLength(0);
                // A word too wide on its own is cut so that each piece fits, at least one character a piece.
                int start = 0;
                while (m_92895_(word.substring(start)) > maxWidth) {
                    int end = word.offsetByCodePoints(start, Math.max(1, maxWidth / ADVANCE));
                    lines.add(new Line(word.substring(start, end)));
                    start = end;
                }
                line.append(word.substring(start));
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }
}
