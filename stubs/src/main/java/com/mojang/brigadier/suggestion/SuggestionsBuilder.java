// Stand-in for Brigadier's SuggestionsBuilder (not served): collects what is offered for Tab; the host completes nothing, so it is never made.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions()); }
}
