// Stand-in for Minecraft's FormattedText (host): text that can be measured and wrapped; Component is one.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
