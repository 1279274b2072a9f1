// Stand-in for Minecraft's StringDecomposer (host): walks a string code point by code point, applying its legacy § codes.
package net.minecraft.util;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

public class StringDecomposer {
    private static final int REPLACEMENT = 0xFFFD;

    private StringDecomposer() {}

    /**
     * iterateFormatted: a § code changes the style of what follows and is not handed on (§r goes back to the
     * given style; an unknown code is skipped with its §; a § at the very end is dropped). A surrogate without its
     * pair becomes U+FFFD. Returns false when the sink stopped the walk.
     */
    public static boolean m_14346_(String text, Style style, FormattedCharSink sink) {
        Style current = style;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                if (i + 1 >= text.length()) break;
                ChatFormatting formatting = ChatFormatting.m_126645_(text.charAt(i + 1));
                if (formatting != null) current = formatting == ChatFormatting.RESET ? style : current.applyLegacyFormat(formatting);
                i++;
            } else if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
                if (!sink.accept(i, current, Character.toCodePoint(c, text.charAt(i + 1)))) return false;
                i++;
            } else if (!sink.accept(i, current, Character.isSurrogate(c) ? REPLACEMENT : c)) {
                return false;
            }
        }
        return true;
    }
}
