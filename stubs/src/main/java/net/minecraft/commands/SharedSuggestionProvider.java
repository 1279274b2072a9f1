// Stand-in for Minecraft's SharedSuggestionProvider (host): the suggestion helpers commands use.
package net.minecraft.commands;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface SharedSuggestionProvider {
    /** suggest: offers the candidates; the host completes nothing, so none is kept. */
    static CompletableFuture<Suggestions> m_82981_(Stream<String> candidates, SuggestionsBuilder builder) { return builder.buildFuture(); }
}
