/*
 * Answers ingredient-filter searches that contain an aspect term from an index built over the
 * results of the query's plain-text part. The index is advanced in budgeted steps: one step when
 * it is created, a full run for calls made inside getFilteredIngredients, and further steps on
 * ticks registered through JeiAspectRefresh. Those ticks invalidate the filter cache so partial
 * results fill in. The index is discarded when the search epoch moves, the plain-text part
 * changes, or the ingredient set changes.
 */
package vellenix.mixin;

import java.util.stream.Stream;

import mezz.jei.api.ingredients.ITypedIngredient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.client.search.AspectSearchQuery;
import vellenix.client.search.ClientAspectSearch;
import vellenix.compat.jei.JeiAspectIndex;
import vellenix.compat.jei.JeiAspectRefresh;

@Pseudo
@Mixin(targets = "mezz.jei.gui.ingredients.IngredientFilter", remap = false)
public abstract class JeiAspectSearchMixin {
    @Unique private JeiAspectIndex thaumcraft$index;
    @Unique private String thaumcraft$nativeText;
    @Unique private long thaumcraft$epoch;
    /**
     * True from the head to the return of getFilteredIngredients, so calls made through it get a
     * fully advanced index instead of a partial one.
     */
    @Unique private boolean thaumcraft$apiRequest;
    @Unique private int thaumcraft$ticks;

    @Shadow
    protected abstract Stream<ITypedIngredient<?>> getIngredientListUncached(String filterText);

    @Shadow public abstract void invalidateCache();
    @Shadow protected abstract void notifyListenersOfChange();

    @Inject(method = "getFilteredIngredients", at = @At("HEAD"))
    private void thaumcraft$beginApiRequest(CallbackInfoReturnable<?> callback) {
        thaumcraft$apiRequest = true;
        // An incomplete index may hold more matches than a cached answer, so the cache is dropped
        // before the call is served.
        if (thaumcraft$index != null && !thaumcraft$index.complete()) {
            invalidateCache();
        }
    }

    @Inject(method = "getFilteredIngredients", at = @At("RETURN"))
    private void thaumcraft$endApiRequest(CallbackInfoReturnable<?> callback) {
        thaumcraft$apiRequest = false;
    }

    @Inject(method = "getIngredientListUncached", at = @At("HEAD"), cancellable = true)
    private void thaumcraft$search(String filterText, CallbackInfoReturnable<Stream<ITypedIngredient<?>>> callback) {
        if (!AspectSearchQuery.hasAspectTerm(filterText)) {
            // A plain search stops any pending refresh ticks and leaves the original method to
            // run.
            JeiAspectRefresh.clear();
            return;
        }
        long epoch = ClientAspectSearch.epoch();
        if (epoch != thaumcraft$epoch) {
            thaumcraft$index = null;
        }
        thaumcraft$epoch = epoch;
        AspectSearchQuery query = ClientAspectSearch.parseSearch(filterText);
        if (query == AspectSearchQuery.INVALID) {
            // An unparsable query yields an empty stream, but the tick is still registered below.
            callback.setReturnValue(Stream.empty());
        } else {
            if (thaumcraft$index == null || !query.nativeText().equals(thaumcraft$nativeText)) {
                thaumcraft$nativeText = query.nativeText();
                thaumcraft$index = new JeiAspectIndex(getIngredientListUncached(thaumcraft$nativeText),
                        ClientAspectSearch::values);
                thaumcraft$ticks = 0;
                // 2_000_000L is the per-step budget passed to advance. The first step runs at
                // creation, and the later ones run on ticks.
                thaumcraft$index.advance(2_000_000L);
            }
            if (thaumcraft$apiRequest) {
                // An unbounded budget lets the index complete before filtering for these calls.
                thaumcraft$index.advance(Long.MAX_VALUE);
            }
            callback.setReturnValue(thaumcraft$index.filter(query.aspects()));
        }
        JeiAspectRefresh.watch(this::thaumcraft$tick);
    }

    /**
     * Runs on each registered tick. An epoch change drops the index and notifies listeners so the
     * filter is asked again. Otherwise an incomplete index gets one budgeted step.
     */
    @Unique
    private void thaumcraft$tick() {
        long epoch = ClientAspectSearch.epoch();
        if (epoch != thaumcraft$epoch) {
            thaumcraft$epoch = epoch;
            thaumcraft$index = null;
            invalidateCache();
            notifyListenersOfChange();
        } else if (thaumcraft$index != null && !thaumcraft$index.complete()) {
            thaumcraft$index.advance(2_000_000L);
            // ticks is reset to 0 for each new index, so listeners are notified on ticks 4, 8, 12
            // and so on, and on the tick where the index completes.
            if (thaumcraft$index.complete() || ++thaumcraft$ticks % 4 == 0) {
                invalidateCache();
                notifyListenersOfChange();
            }
        }
    }

    @Inject(method = {
            "rebuildItemFilter", "addIngredient", "updateHidden", "onEditModeChanged",
            "onIngredientVisibilityChanged", "onIngredientsVisibilityChanged", "onIngredientsAdded",
            "onIngredientsRemoved", "onIngredientsUpdated", "markSortIndexesDirty", "refreshSearch"
    }, at = @At("HEAD"), require = 0)
    private void thaumcraft$ingredientsChanged(CallbackInfo callback) {
        // Each listed method can change the base ingredient list, so the index is dropped and
        // rebuilt on the next search. require = 0 lets any of these methods be absent.
        if (thaumcraft$index != null) {
            thaumcraft$index = null;
            invalidateCache();
        }
    }
}
