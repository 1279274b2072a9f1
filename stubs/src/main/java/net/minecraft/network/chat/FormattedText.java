// Stand-in for Minecraft's FormattedText (host): text that can be measured and wrapped; Component is one.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Receives each piece of text with its resolved style; a present result stops the visit. */
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }

    /** visit: each piece in order, its own style applied over the given one. */
    <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style style);

    /** The pieces' text joined; styles add nothing. */
    default String getString() {
        StringBuilder text = new StringBuilder();
        m_7451_((style, piece) -> {
            text.append(piece);
            return Optional.empty();
        }, Style.f_131099_);
        return text.toString();
    }

    /** of: one piece of text in the style. */
    static FormattedText m_130762_(String text, Style style) {
        return new FormattedText() {
            @Override public <T> Optional<T> m_7451_(StyledContentConsumer<T> consumer, Style parent) {
                return consumer.accept(style.m_131146_(parent), text);
            }

            @Override public String toString() { return text; }
        };
    }
}
