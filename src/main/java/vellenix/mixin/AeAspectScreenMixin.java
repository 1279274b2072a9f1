/*
 * Adds an aspect-search hint to the storage screen's search-field tooltip, and re-applies the
 * current search when the aspect data epoch moves. The tooltip list is rebuilt only when the
 * incoming list differs from the last one. The last epoch seen is kept per screen, so the text is
 * re-set once per epoch change rather than on every updateSearch.
 */
package vellenix.mixin;

import appeng.client.gui.me.common.Repo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vellenix.client.search.AspectSearchQuery;
import vellenix.client.search.ClientAspectSearch;

@Pseudo
@Mixin(targets = "appeng.client.gui.me.common.MEStorageScreen", remap = false)
public abstract class AeAspectScreenMixin {
    @Shadow
    private void setSearchText(String value) {
        throw new AssertionError();
    }

    @Shadow
    @Final
    protected Repo repo;

    @Unique private List<Component> thaumcraft$originalTip;
    @Unique private List<Component> thaumcraft$aspectTip;
    @Unique private long thaumcraft$epoch;

    @ModifyArg(method = "updateSearch", at = @At(value = "INVOKE",
            target = "Lappeng/client/gui/widgets/AETextField;setTooltipMessage(Ljava/util/List;)V"), index = 0)
    private List<Component> thaumcraft$tooltip(List<Component> original) {
        // On the first call the cached original is null, so equals fails and the list is built.
        // After that, an equal incoming list reuses the same copied list.
        if (!original.equals(thaumcraft$originalTip)) {
            ArrayList<Component> changed = new ArrayList<>(original);
            changed.add(Component.m_237115_("thaumcraft.search.item_aspects"));
            thaumcraft$originalTip = original;
            // List.copyOf returns an unmodifiable list, and it is handed back for every later call
            // until the original list changes.
            thaumcraft$aspectTip = List.copyOf(changed);
        }
        return thaumcraft$aspectTip;
    }

    @Inject(method = "updateSearch", at = @At("TAIL"))
    private void thaumcraft$refresh(CallbackInfo callback) {
        String searchText = repo.getSearchString();
        if (!AspectSearchQuery.hasAspectTerm(searchText)) {
            return;
        }
        long epoch = ClientAspectSearch.epoch();
        // thaumcraft$epoch starts at 0, so the first aspect search on a screen re-sets the text
        // unless epoch() itself returns 0.
        if (epoch != thaumcraft$epoch) {
            thaumcraft$epoch = epoch;
            // Feeding the same text back through the screen makes the repo search rebuild with the
            // new aspect data. If this reaches updateSearch again, the stored epoch now matches
            // and this branch is skipped.
            setSearchText(searchText);
        }
    }
}
