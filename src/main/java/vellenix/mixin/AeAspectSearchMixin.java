/*
 * Takes over the repo search's setSearchString whenever the text holds an aspect term. It builds a
 * predicate that joins the normal text match on the non-aspect part with an aspect test on each
 * item entry. Each item's aspect values are cached in a weak map until the search epoch moves.
 * Plain-text searches fall through to the original method.
 */
package vellenix.mixin;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.menu.me.common.GridInventoryEntry;

import it.unimi.dsi.fastutil.longs.Long2BooleanMap;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vellenix.client.search.AspectExpression;
import vellenix.client.search.AspectSearchQuery;
import vellenix.client.search.ClientAspectSearch;

@Pseudo
@Mixin(targets = "appeng.client.gui.me.search.RepoSearch", remap = false)
public abstract class AeAspectSearchMixin {
    @Shadow private String searchString;
    @Shadow private Predicate<GridInventoryEntry> search;

    @Shadow
    private Predicate<GridInventoryEntry> fromString(String value) {
        throw new AssertionError();
    }

    @Shadow @Final private Long2BooleanMap cache;

    /**
     * Weak keys let item keys be dropped once nothing else refers to them. computeIfAbsent stores
     * nothing when the lookup returns null, so items without aspect data are looked up again on
     * each test.
     */
    @Unique private final Map<AEItemKey, AspectExpression.Values> thaumcraft$profiles =
            new WeakHashMap<>();
    @Unique private long thaumcraft$epoch;

    @Inject(method = "setSearchString", at = @At("HEAD"), cancellable = true)
    private void thaumcraft$search(String value, CallbackInfo callback) {
        if (!AspectSearchQuery.hasAspectTerm(value)) {
            return;
        }
        long epoch = ClientAspectSearch.epoch();
        // Rebuilds only when the epoch moved or the text differs. Otherwise the existing predicate
        // and result cache stay, and the call is only cancelled.
        if (epoch != thaumcraft$epoch || !value.equals(searchString)) {
            if (epoch != thaumcraft$epoch) {
                thaumcraft$profiles.clear();
            }
            thaumcraft$epoch = epoch;
            AspectSearchQuery query = ClientAspectSearch.parseSearch(value);
            searchString = value;
            Predicate<GridInventoryEntry> aspects = entry -> {
                // An unparsable query matches nothing, yet searchString is still updated, so the
                // same text is not parsed again.
                if (query == AspectSearchQuery.INVALID) {
                    return false;
                }
                AEKey key = entry.getWhat();
                // Keys other than item keys never match an aspect search.
                if (!(key instanceof AEItemKey itemKey)) {
                    return false;
                }
                AspectExpression.Values values = thaumcraft$profiles.computeIfAbsent(itemKey,
                        candidate -> ClientAspectSearch.values(candidate.toStack()));
                return values != null && query.aspects().test(values);
            };
            // When nativeText is empty, only the aspect test applies. Otherwise the original text
            // predicate for nativeText must also pass.
            search = query.nativeText().isEmpty() ? aspects
                    : fromString(query.nativeText()).and(aspects);
            // The per-entry result cache holds answers from the old predicate, so it is emptied
            // after the predicate is replaced.
            cache.clear();
        }
        // Cancelled even when nothing changed, so the original method never runs for aspect text.
        callback.cancel();
    }
}
