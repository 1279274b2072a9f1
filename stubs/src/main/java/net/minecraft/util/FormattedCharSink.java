// Stand-in for Minecraft's FormattedCharSink (host): receives one character of laid-out text with its style.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSink {
    /** False stops the walk. The position is the character's index in the piece of text it came from. */
    boolean accept(int position, Style style, int codePoint);
}
