/*
 * Keeps the ME repo's view in step with aspect searches. At the head of updateView, the current
 * search text and search epoch are compared with the last ones seen. The result is a one-call flag
 * that lets a paused repo still rebuild when the aspect query or its data changes. Pinned entries
 * are hidden from the view while an aspect term is present.
 */
package vellenix.mixin;

import appeng.client.gui.me.common.PinnedKeys;
import appeng.client.gui.me.common.Repo;

import java.util.Objects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vellenix.client.search.AspectSearchQuery;
import vellenix.client.search.ClientAspectSearch;

@Pseudo
@Mixin(targets = "appeng.client.gui.me.common.Repo", remap = false)
public abstract class AeAspectRepoMixin {
    @Shadow
    public abstract String getSearchString();

    @Unique private String thaumcraft$lastQuery;
    @Unique private long thaumcraft$lastEpoch;
    @Unique private boolean thaumcraft$queryChanged;

    @Inject(method = "updateView", at = @At("HEAD"))
    private void thaumcraft$checkQuery(CallbackInfo callback) {
        String searchText = getSearchString();
        String query = AspectSearchQuery.hasAspectTerm(searchText) ? searchText : null;
        long epoch = query == null ? 0L : ClientAspectSearch.epoch();
        // A plain search stores null and epoch 0, so switching from aspect text to plain text, or
        // back again, also counts as a change.
        thaumcraft$queryChanged = !Objects.equals(query, thaumcraft$lastQuery) || epoch != thaumcraft$lastEpoch;
        thaumcraft$lastQuery = query;
        thaumcraft$lastEpoch = epoch;
    }

    @Redirect(method = "updateView", at = @At(value = "INVOKE", target = "Lappeng/client/gui/me/common/Repo;isPaused()Z"))
    private boolean thaumcraft$keepSlotsWhilePaused(Repo repo) {
        // Relies on thaumcraft$checkQuery having set the flag at the head of this same updateView
        // call, so the repo is treated as unpaused only for the call in which the query changed.
        return repo.isPaused() && !thaumcraft$queryChanged;
    }

    @Redirect(method = "addEntriesToView", at = @At(value = "INVOKE",
            target = "Lappeng/client/gui/me/common/PinnedKeys;isEmpty()Z"), require = 0)
    private boolean thaumcraft$filterPinnedItems() {
        // Any aspect term makes the pinned set look empty to addEntriesToView. require = 0 lets
        // loading go on when that call is not found.
        return PinnedKeys.isEmpty() || AspectSearchQuery.hasAspectTerm(getSearchString());
    }
}
