// Stand-in for Minecraft's FormattedCharSequence (host): one laid-out line of text, as Font's split returns it.
package net.minecraft.util;

public interface FormattedCharSequence {
}
