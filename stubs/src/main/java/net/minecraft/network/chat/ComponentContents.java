// Stand-in for Minecraft's ComponentContents (host): what a component itself says, before its siblings: a literal or a translation.
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    /** Host side: hands the contents' pieces to the consumer in the given (already resolved) style. */
    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
