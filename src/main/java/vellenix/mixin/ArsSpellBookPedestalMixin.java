/*
 * Hooks the head of a client click handler in another mod, so this check runs before any of the
 * handler's own code. @Pseudo and require = 0 let loading go on when that class or method is
 * absent.
 */
package vellenix.mixin;

import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vellenix.content.ArcanePedestalBlock;

/** Skips Ars Nouveau's client block-click handler when the clicked block is an Arcane Pedestal. */
@Pseudo
@Mixin(targets = "com.hollingsworth.arsnouveau.client.events.ClientPlayerEvent", remap = false)
public abstract class ArsSpellBookPedestalMixin {
    @Inject(method = "onBlock", at = @At("HEAD"), cancellable = true, require = 0)
    private static void thaumcraft$allowPedestal(PlayerInteractEvent.RightClickBlock event, CallbackInfo callback) {
        // Cancelling the callback returns early from the handler. It does not cancel the event, so
        // other listeners still receive the click.
        if (event.getLevel().m_8055_(event.getPos()).m_60734_() instanceof ArcanePedestalBlock) {
            callback.cancel();
        }
    }
}
