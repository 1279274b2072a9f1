// Stand-in for Minecraft's Component (host): only the members this mod calls.
package net.minecraft.network.chat;

public interface Component extends FormattedText {
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); } // literal
    static MutableComponent m_237119_() { return m_237113_(""); } // empty
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, args); } // translatable
    static MutableComponent m_237115_(String key) { return m_237110_(key); } // translatable
}
