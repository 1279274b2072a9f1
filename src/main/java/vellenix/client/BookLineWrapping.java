/*
 * Breaks a styled book text into rows that fit a pixel width. Text with no CJK glyph goes straight
 * to the splitter's own line routine. Otherwise the text is flattened into glyphs, one per code
 * point, each with its style. The glyphs are cut into paragraphs at newline glyphs, and each
 * paragraph is tokenized into unbreakable atoms and packed greedily into rows. A second pass then
 * moves single glyphs across row boundaries to fix punctuation placement. Widths are sums of
 * single-glyph measurements, with anchors counted as zero, and each finished row is rebuilt into a
 * component with one literal run per stretch of equal style.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.StringDecomposer;

import vellenix.research.ChineseBookTypography;

/**
 * Wraps book text containing CJK glyph by glyph and keeps CJK punctuation off the wrong row edge.
 * Text without CJK glyphs is left to the vanilla splitter.
 */
public final class BookLineWrapping {
    /**
     * Tolerance added to every width comparison, so float rounding in summed glyph widths does not
     * push an exactly fitting row onto the next line.
     */
    private static final float ZERO_WIDTH = 0.0001F;

    // Closing punctuation must not start a row; opening punctuation must not end one.
    private static final String CLOSING = "，。！？；：、）】”’》〉」』…—.,!?;:)]";
    /**
     * Membership is tested with indexOf on a glyph's code point. CLOSING also holds ASCII
     * punctuation, so a Latin period or comma triggers the same carry rules as CJK marks.
     */
    private static final String OPENING = "（【“‘《〈「『([";

    private BookLineWrapping() {
    }

    /**
     * Always returns at least one row: an empty text gives a single row made by
     * Component.m_237119_(). In the CJK path there is one row per wrapped row of each paragraph,
     * and the newline glyphs themselves are dropped. For example, "中\n\n文" yields a row for "中",
     * one empty row, then a row for "文".
     */
    public static List<FormattedText> split(StringSplitter splitter, FormattedText text, int width) {
        var glyphs = glyphs(text);
        if (glyphs.isEmpty()) {
            return List.of(Component.m_237119_());
        }

        // One CJK glyph anywhere switches the whole text to the custom wrapper.
        boolean chinese = false;
        for (var glyph : glyphs) {
            if (isCjk(glyph.code())) {
                chinese = true;
                break;
            }
        }
        if (!chinese) {
            List<FormattedText> lines = new ArrayList<>();
            splitter.m_92393_(text, width, Style.f_131099_, (line, ignored) -> lines.add(line));
            return lines;
        }

        List<List<Glyph>> lines = new ArrayList<>();
        int start = 0;
        // Runs one index past the end so the last paragraph, which has no trailing newline, is
        // also flushed. start = i + 1 skips the newline glyph, so a text ending in a newline ends
        // with an empty paragraph and thus an empty row.
        for (int i = 0; i <= glyphs.size(); i++) {
            if (i == glyphs.size() || glyphs.get(i).code() == '\n') {
                wrapParagraph(splitter, glyphs.subList(start, i), Math.max(1, width), lines);
                start = i + 1;
            }
        }

        // Style changes inside a row become separate runs in its component.
        List<FormattedText> result = new ArrayList<>(lines.size());
        for (var line : lines) {
            result.add(component(line));
        }
        return result;
    }

    /**
     * Appends the rows of one paragraph to out, never fewer than one. paraStart records where this
     * paragraph's rows begin, so the leading-space rule and the punctuation pass touch only this
     * paragraph. current holds the glyphs of the open row, and currentWidth must stay equal to
     * their measured width. Each atom either joins the row, closes it, pulls the row's tail down
     * with it, or is split glyph by glyph if it is wider than the whole width.
     */
    private static void wrapParagraph(StringSplitter splitter, List<Glyph> paragraph, int width, List<List<Glyph>> out) {
        // Two consecutive newlines, or a newline at either end of the text, give an empty
        // paragraph, which becomes one empty row.
        if (paragraph.isEmpty()) {
            out.add(List.of());
            return;
        }

        var atoms = tokenize(paragraph);
        int paraStart = out.size();
        var current = new ArrayList<Glyph>();
        float currentWidth = 0.0F;
        for (var atom : atoms) {
            boolean breakSpace = isBreakSpaceAtom(atom);
            // Break spaces at the start of a continuation row are dropped.
            if (breakSpace && current.isEmpty() && out.size() > paraStart) {
                continue;
            }
            float aw = measure(splitter, atom);
            // An all-anchor atom is appended even when the row is full, so anchors stay attached
            // to the text before them instead of opening a new row.
            if (currentWidth + aw <= width + ZERO_WIDTH || isZeroWidth(atom)) {
                current.addAll(atom);
                currentWidth += aw;
                continue;
            }
            // A space that does not fit closes the row and is itself dropped rather than carried
            // to the next row.
            if (breakSpace) {
                out.add(trimTrailingBreakSpaces(current));
                current = new ArrayList<>();
                currentWidth = 0.0F;
                continue;
            }
            if (!current.isEmpty()) {
                // Carry the tail of the row down with the atom, if that fits, so that closing punctuation
                // does not start the next row and opening punctuation does not end this one.
                int lastIndex = lastVisibleIndex(current);
                int pull = -1;
                // First case: the incoming atom begins with closing punctuation. The loop below
                // steps left past closing marks already at the row's end to the glyph they follow.
                // For a row ending "好」" and the atom "。", the anchor is "好" and the carry becomes
                // "好」。".
                if (firstVisibleIndex(atom) >= 0 && isClosing(atom.get(firstVisibleIndex(atom)).code())
                        && lastIndex > 0) {
                    // Step back over closing punctuation already ending the row.
                    int anchor = lastIndex;
                    while (anchor > 0 && isClosing(current.get(anchor).code())) {
                        int inner = lastVisibleIndex(current.subList(0, anchor));
                        if (inner < 0) {
                            break;
                        }
                        anchor = inner;
                    }
                    int before = current.get(anchor).code();
                    // A Han anchor moves down together with any punctuation after it. anchor > 0
                    // keeps at least one glyph on the row being closed.
                    if (anchor > 0 && ChineseBookTypography.han(before) && !isOpening(before)) {
                        pull = anchor;
                    } else if (anchor > 0 && !isCjk(before) && !isBreakSpace(before) && !isOpening(before)) {
                        // For a non-CJK anchor, backA walks left to the start of its word,
                        // stopping at a space, a CJK glyph or an aspect icon, so the whole word
                        // moves down. If the word starts the row, backA reaches 0 and nothing is
                        // pulled.
                        int backA = anchor;
                        while (backA > 0 && !isBreakSpace(current.get(backA - 1).code())
                                && !isCjk(current.get(backA - 1).code()) && !isAspectIcon(current.get(backA - 1))) {
                            backA--;
                        }
                        if (backA > 0) pull = backA;
                    }
                } else if (lastIndex > 0 && isOpening(current.get(lastIndex).code())) {
                    // Second case: the row ends in opening punctuation, which moves down to the
                    // next row with the atom.
                    pull = lastIndex;
                }
                if (pull > 0) {
                    var carry = new ArrayList<>(current.subList(pull, current.size()));
                    float carryWidth = measure(splitter, carry);
                    // The carry is used only if it and the atom fit one row together. Example with
                    // width 20: row "甲乙丙" is 18 wide and the atom "。" is 6, so 24 does not fit.
                    // pull is 2 and the carry "丙" is 6 wide; 6 + 6 ≤ 20, so "甲乙" is emitted and
                    // the new row "丙。" is 12 wide. If the carry does not fit, the row is closed
                    // unchanged.
                    if (carryWidth + aw <= width + ZERO_WIDTH) {
                        out.add(trimTrailingBreakSpaces(new ArrayList<>(current.subList(0, pull))));
                        carry.addAll(atom);
                        current = carry;
                        currentWidth = carryWidth + aw;
                        continue;
                    }
                }
                out.add(trimTrailingBreakSpaces(current));
                current = new ArrayList<>();
                currentWidth = 0.0F;
            }
            // An atom that fits an empty row starts it. currentWidth is set rather than added
            // because the row was just reset.
            if (aw <= width + ZERO_WIDTH) {
                current.addAll(atom);
                currentWidth = aw;
                continue;
            }
            // An atom wider than the whole width, such as a long Latin word, is broken between
            // glyphs. An anchor never starts a new row here, so it stays with the glyph before it.
            // Rows closed inside this loop are not trimmed of spaces.
            for (var glyph : atom) {
                float gw = glyphWidth(splitter, glyph);
                if (!current.isEmpty() && currentWidth + gw > width + ZERO_WIDTH && !isAnchor(glyph)) {
                    out.add(current);
                    current = new ArrayList<>();
                    currentWidth = 0.0F;
                }
                current.add(glyph);
                currentWidth += gw;
            }
        }
        // The second condition guarantees the paragraph contributes at least one row.
        if (!current.isEmpty() || out.size() == paraStart) {
            out.add(current);
        }
        // The greedy pass above only adjusts the row it is closing. This pass also fixes
        // boundaries created by breaks inside an over-wide atom.
        fixPunctuationBoundaries(splitter, out, paraStart, width);
    }

    /**
     * Visits each adjacent row pair of the paragraph once, left to right; a moved lower row
     * becomes the upper row of the next pair. If the lower row starts with closing punctuation and
     * the upper row ends with a Han glyph, that glyph and any invisible glyphs after it move down.
     * Otherwise, opening punctuation ending the upper row moves down. A move is kept only if the
     * merged lower row still fits.
     */
    private static void fixPunctuationBoundaries(StringSplitter splitter, List<List<Glyph>> lines, int paraStart, int width) {
        for (int i = paraStart + 1; i < lines.size(); i++) {
            var previous = lines.get(i - 1);
            var current = lines.get(i);
            int currentStart = firstVisibleIndex(current);
            if (currentStart >= 0 && isClosing(current.get(currentStart).code())) {
                int prevEnd = lastVisibleIndex(previous);
                // prevEnd > 0 keeps the upper row non-empty after the move.
                if (prevEnd > 0 && ChineseBookTypography.han(previous.get(prevEnd).code()) && !isOpening(previous.get(prevEnd).code())) {
                    var moved = new ArrayList<>(previous.subList(prevEnd, previous.size()));
                    moved.addAll(current);
                    if (measure(splitter, moved) <= width + ZERO_WIDTH) {
                        lines.set(i - 1, new ArrayList<>(previous.subList(0, prevEnd)));
                        lines.set(i, moved);
                        // A successful closing-punctuation move skips the opening check for this
                        // pair.
                        continue;
                    }
                }
            }
            // An opening bracket must not end a row.
            int prevEnd = lastVisibleIndex(previous);
            if (prevEnd > 0 && isOpening(previous.get(prevEnd).code())) {
                var moved = new ArrayList<>(previous.subList(prevEnd, previous.size()));
                moved.addAll(current);
                if (measure(splitter, moved) <= width + ZERO_WIDTH) {
                    lines.set(i - 1, new ArrayList<>(previous.subList(0, prevEnd)));
                    lines.set(i, moved);
                }
            }
        }
    }

    /**
     * Cuts a paragraph into atoms: a run of anchors, an aspect icon with its following glyphs, a
     * single break space, a single CJK glyph (possibly joined through a no-break space), or a word
     * running to the next space, CJK glyph or icon. Each branch consumes at least one glyph. Every
     * glyph lands in exactly one atom, in order, and atoms are split between rows only when one
     * alone exceeds the width.
     */
    private static List<List<Glyph>> tokenize(List<Glyph> glyphs) {
        List<List<Glyph>> atoms = new ArrayList<>();
        int index = 0;
        while (index < glyphs.size()) {
            var glyph = glyphs.get(index);
            if (isAnchor(glyph)) {
                // Consecutive anchors form one zero-width atom.
                List<Glyph> atom = new ArrayList<>();
                while (index < glyphs.size() && isAnchor(glyphs.get(index))) {
                    atom.add(glyphs.get(index++));
                }
                atoms.add(atom);
            } else if (isAspectIcon(glyph)) {
                // An aspect icon stays with the following non-space, non-CJK glyphs sharing its click event.
                List<Glyph> atom = new ArrayList<>();
                // Glyphs stay in the icon's atom while their click event equals the icon's.
                // Objects.equals makes two absent events count as equal.
                ClickEvent click = glyph.style().m_131182_();
                atom.add(glyphs.get(index++));
                while (index < glyphs.size()) {
                    Glyph next = glyphs.get(index);
                    if (isAnchor(next)) {
                        atom.add(glyphs.get(index++));
                    } else if (isBreakSpace(next.code()) || isCjk(next.code())
                            || !Objects.equals(click, next.style().m_131182_())) {
                        break;
                    } else {
                        atom.add(glyphs.get(index++));
                    }
                }
                atoms.add(atom);
            } else if (isBreakSpace(glyph.code())) {
                List<Glyph> atom = new ArrayList<>();
                atom.add(glyphs.get(index++));
                atoms.add(atom);
            } else if (isCjk(glyph.code())) {
                // A CJK glyph followed by a no-break space stays joined to the glyph after it.
                List<Glyph> atom = new ArrayList<>();
                atom.add(glyphs.get(index++));
                // Example: "中", U+00A0, "文" become one atom. If a break space follows the no-break
                // space, the atom ends after the no-break space.
                if (index < glyphs.size() && glyphs.get(index).code() == 0x00A0) {
                    atom.add(glyphs.get(index++));
                    if (index < glyphs.size() && !isBreakSpace(glyphs.get(index).code())) {
                        atom.add(glyphs.get(index++));
                    }
                }
                atoms.add(atom);
            } else {
                List<Glyph> atom = new ArrayList<>();
                // Anchors inside a word stay in that word.
                while (index < glyphs.size()) {
                    Glyph next = glyphs.get(index);
                    if (isAnchor(next)) {
                        atom.add(glyphs.get(index++));
                    } else if (isBreakSpace(next.code()) || isCjk(next.code()) || isAspectIcon(next)) {
                        break;
                    } else {
                        atom.add(glyphs.get(index++));
                        // A no-break space followed by a CJK glyph keeps that glyph in this word.
                        if (next.code() == 0x00A0 && index < glyphs.size()
                                && isCjk(glyphs.get(index).code())) {
                            atom.add(glyphs.get(index++));
                            // The word ends right after that CJK glyph. For example, a, b, U+00A0,
                            // 中, 文 gives the atom "ab", U+00A0, "中", and then "文" alone.
                            break;
                        }
                    }
                }
                atoms.add(atom);
            }
        }
        return atoms;
    }

    // A source space may wrap the visual row, but it must not become visible width at the edge.
    private static List<Glyph> trimTrailingBreakSpaces(List<Glyph> line) {
        int end = line.size();
        while (end > 0 && isBreakSpace(line.get(end - 1).code())) {
            end--;
        }
        // Returns the same list when nothing is trimmed, and a copy otherwise.
        return end == line.size() ? line : new ArrayList<>(line.subList(0, end));
    }

    /**
     * Only space and tab are break points; U+00A0 and other whitespace never are.
     */
    private static boolean isBreakSpace(int code) {
        return code == ' ' || code == '\t';
    }

    private static boolean isBreakSpaceAtom(List<Glyph> atom) {
        return atom.size() == 1 && isBreakSpace(atom.get(0).code());
    }

    /**
     * An anchor is U+200B, or any glyph whose insertion string starts with the book-anchor prefix.
     * Anchors count as zero width, are invisible to the boundary checks and never begin a forced
     * break.
     */
    private static boolean isAnchor(Glyph glyph) {
        String insertion = glyph.style().m_131189_();
        return glyph.code() == 0x200B || (insertion != null && insertion.startsWith("thaumcraft:book_anchor/"));
    }

    /**
     * Aspect icons are recognised only by the insertion prefix in their style.
     */
    private static boolean isAspectIcon(Glyph glyph) {
        String insertion = glyph.style().m_131189_();
        return insertion != null && insertion.startsWith("thaumcraft:aspect_icon/");
    }

    /**
     * Also true for an empty atom, which tokenize never produces.
     */
    private static boolean isZeroWidth(List<Glyph> atom) {
        for (var glyph : atom) {
            if (!isAnchor(glyph)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isClosing(int code) {
        return CLOSING.indexOf(code) >= 0;
    }

    private static boolean isOpening(int code) {
        return OPENING.indexOf(code) >= 0;
    }

    /**
     * Covers Han code points according to ChineseBookTypography.han, the CJK symbols,
     * halfwidth/fullwidth and kana blocks, and a few listed general-punctuation marks such as the
     * ellipsis, em dash and curly quotes.
     */
    private static boolean isCjk(int code) {
        if (ChineseBookTypography.han(code)) {
            return true;
        }
        var block = Character.UnicodeBlock.of(code);
        return block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || (block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                && (code == 0x2026 || code == 0x2014 || code == 0x201C || code == 0x201D
                || code == 0x2018 || code == 0x2019 || code == 0x00B7 || code == 0x2022));
    }

    /**
     * Character.isWhitespace is false for U+00A0, so a no-break space counts as visible. Returns
     * -1 for an empty row or one holding only anchors and whitespace.
     */
    private static int firstVisibleIndex(List<Glyph> line) {
        for (int i = 0; i < line.size(); i++) {
            if (!isAnchor(line.get(i)) && !Character.isWhitespace(line.get(i).code())) {
                return i;
            }
        }
        return -1;
    }

    private static int lastVisibleIndex(List<Glyph> line) {
        for (int i = line.size() - 1; i >= 0; i--) {
            if (!isAnchor(line.get(i)) && !Character.isWhitespace(line.get(i).code())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each glyph is measured alone with its own style through m_92384_, so a row's width is the
     * plain sum of its glyph widths.
     */
    private static float glyphWidth(StringSplitter splitter, Glyph glyph) {
        if (isAnchor(glyph)) {
            return 0.0F;
        }
        return splitter.m_92384_(
                FormattedText.m_130762_(new String(Character.toChars(glyph.code())), glyph.style()));
    }

    private static float measure(StringSplitter splitter, List<Glyph> glyphs) {
        float width = 0.0F;
        for (var glyph : glyphs) {
            width += glyphWidth(splitter, glyph);
        }
        return width;
    }

    /**
     * Flattens text into one Glyph per code point, in order, each carrying the style the
     * decomposer reports for it, starting from Style.f_131099_. Returning Optional.empty() and
     * true lets both visits run to the end.
     */
    private static List<Glyph> glyphs(FormattedText text) {
        List<Glyph> glyphs = new ArrayList<>();
        text.m_7451_((style, part) -> {
            StringDecomposer.m_14346_(part, style, (cursor, value, code) -> {
                glyphs.add(new Glyph(code, value));
                return true;
            });
            return Optional.empty();
        }, Style.f_131099_);
        return glyphs;
    }

    /**
     * Consecutive glyphs with equal style share one run, and each run is appended as a literal
     * with that style. An empty row yields only the component from Component.m_237119_().
     */
    private static MutableComponent component(List<Glyph> glyphs) {
        MutableComponent result = Component.m_237119_();
        StringBuilder run = new StringBuilder();
        Style style = null;
        for (var glyph : glyphs) {
            if (style != null && !style.equals(glyph.style())) {
                result.m_7220_(Component.m_237113_(run.toString()).m_130948_(style));
                run.setLength(0);
            }
            style = glyph.style();
            run.appendCodePoint(glyph.code());
        }
        if (!run.isEmpty() && style != null) {
            result.m_7220_(Component.m_237113_(run.toString()).m_130948_(style));
        }
        return result;
    }

    /**
     * One code point together with the style it is drawn in.
     */
    private record Glyph(int code, Style style) {
    }
}
