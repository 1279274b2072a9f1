// Stand-in for Minecraft's Font (host): no glyphs are loaded, so every character advances 6 pixels, the width of most of the game's ASCII glyphs (bold 7, format characters 0); lines are 9 pixels high.
package net.minecraft.client.gui;

import java.util.List;

import net.minecraft.client.StringSplitter;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.StringDecomposer;

public class Font {
    private static final int ADVANCE = 6;

    public final int f_92714_ = 9; // lineHeight
    public final int f_92710_ = f_92714_; // lineHeight, as other files name it

    /** Format characters (zero-width space, ...) take no room; bold glyphs are one pixel wider, as in the game. */
    private final StringSplitter splitter = new StringSplitter((code, style) ->
            Character.getType(code) == Character.FORMAT ? 0 : ADVANCE + (style.m_131154_() ? 1 : 0));

    public StringSplitter m_92865_() { return splitter; } // getSplitter

    public int m_92895_(String text) { return m_92852_(FormattedText.m_130762_(text, Style.f_131099_)); } // width
    public int m_92852_(FormattedText text) { return (int) Math.ceil(splitter.m_92384_(text)); } // width

    /** Line width of a laid-out sequence, for GuiGraphics' drawString result. */
    int width(FormattedCharSequence line) {
        var pieces = Component.m_237119_();
        line.m_13731_((position, style, code) -> {
            pieces.m_7220_(Component.m_237113_(Character.toString(code)).m_6270_(style));
            return true;
        });
        return m_92852_(pieces);
    }
    public int m_92724_(FormattedCharSequence text) { return width(text); } // width

    /** plainSubstrByWidth: the longest start of the text no wider than maxWidth; § codes take no room. */
    public String m_92834_(String text, int maxWidth) {
        float[] width = {0};
        int[] end = {text.length()};
        StringDecomposer.m_14346_(text, Style.f_131099_, (position, style, code) -> {
            width[0] += Character.getType(code) == Character.FORMAT ? 0 : ADVANCE + (style.m_131154_() ? 1 : 0);
            if (width[0] <= maxWidth) return true;
            end[0] = position;
            return false;
        });
        return text.substring(0, end[0]);
    }

    /**
     * split: wraps at spaces (the space at a break is dropped) and at line breaks; a word wider than
     * the limit is cut between characters. Empty text gives one empty line. Styles are kept.
     */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        return Language.m_128107_().m_128112_(splitter.m_92414_(text, maxWidth, Style.f_131099_));
    }

    /** How text is drawn in a batch: plainly, through walls, or as a sign's glowing outline. */
    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }

    /** drawInBatch: nothing is drawn; the result is where the next text would start, as in the game. */
    public int m_272191_(FormattedCharSequence text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose,
                         net.minecraft.client.renderer.MultiBufferSource source, DisplayMode mode, int background, int light) {
        return (int) x + width(text) + (shadow ? 1 : 0);
    }

    public int m_272077_(Component text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose, // drawInBatch
                         net.minecraft.client.renderer.MultiBufferSource source, DisplayMode mode, int background, int light) {
        return m_272191_(text.m_7532_(), x, y, color, shadow, pose, source, mode, background, light);
    }

    /**
     * The bidi argument is ignored here, while the game runs bidirectional shaping on the text
     * when it is true.
     */
    public int m_272078_(String text, float x, float y, int color, boolean shadow, org.joml.Matrix4f pose, // drawInBatch
                         net.minecraft.client.renderer.MultiBufferSource source, DisplayMode mode, int background, int light, boolean bidi) {
        return m_272191_(Language.m_128107_().m_128112_(List.of(FormattedText.m_130762_(text, Style.f_131099_))).get(0), x, y, color, shadow, pose, source, mode, background, light);
    }
}
