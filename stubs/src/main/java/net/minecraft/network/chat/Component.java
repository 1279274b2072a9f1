// Stand-in for Minecraft's Component (host): only the members this mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    Style m_7383_(); // getStyle
    ComponentContents m_214077_(); // getContents
    List<Component> m_7360_(); // getSiblings

    /** getVisualOrderText: the text as the current language orders it for drawing. */
    default net.minecraft.util.FormattedCharSequence m_7532_() { return net.minecraft.locale.Language.m_128107_().m_128112_(List.of(this)).get(0); }

    /** copy: the same contents, style and siblings in a new component, whose siblings can be changed apart. */
    default MutableComponent m_6881_() {
        MutableComponent copy = MutableComponent.m_237204_(m_214077_());
        copy.m_6270_(m_7383_());
        m_7360_().forEach(copy::m_7220_);
        return copy;
    }

    /** Own contents first, then each sibling, which inherits this component's resolved style. */
    @Override default <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style parent) {
        Style style = m_7383_().m_131146_(parent);
        Optional<T> result = m_214077_().visit(consumer, style);
        if (result.isPresent()) return result;
        for (Component sibling : m_7360_()) {
            result = sibling.m_7451_(consumer, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); } // literal
    static MutableComponent m_237119_() { return m_237113_(""); } // empty
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); } // translatable
    static MutableComponent m_237115_(String key) { return m_237110_(key); } // translatable
    static MutableComponent translatable(String key) { return m_237115_(key); }
    static MutableComponent literal(String text) { return m_237113_(text); }

    /** Text components as JSON, the game's chat format. */
    class Serializer {
        private Serializer() {}

        /** fromJson: null for a missing or JSON null value; malformed text throws JsonParseException. */
        public static MutableComponent m_130691_(JsonElement json) { return ComponentJson.read(json); }

        /** toJsonTree. */
        public static JsonElement m_130716_(Component component) { return ComponentJson.write(component); }
    }
}
