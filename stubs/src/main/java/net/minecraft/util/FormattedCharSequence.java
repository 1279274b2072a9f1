// Stand-in for Minecraft's FormattedCharSequence (host): one laid-out line of text, as Font's split returns it.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** accept: hands every character to the sink in order; false when the sink stopped the walk. */
    boolean m_13731_(FormattedCharSink sink);
}
