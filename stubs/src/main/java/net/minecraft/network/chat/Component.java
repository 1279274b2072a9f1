// Stand-in for Minecraft's Component (host): only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); } // literal
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, args); } // translatable
}
