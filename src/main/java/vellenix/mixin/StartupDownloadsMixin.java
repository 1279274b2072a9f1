/*
 * Lets OriginalResourceScreen hold back the client's first screen. At the head of
 * setInitialScreen, it is handed a callback that calls the real method with the same arguments. If
 * beforeInitialScreen returns true, the original call is cancelled, and whether and when the
 * callback runs is left to OriginalResourceScreen.
 */
package vellenix.mixin;

import com.mojang.realmsclient.client.RealmsClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.GameConfig;
import net.minecraft.server.packs.resources.ReloadInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vellenix.client.OriginalResourceScreen;

@Mixin(value = Minecraft.class, remap = false)
public abstract class StartupDownloadsMixin {
    @Shadow(aliases = "m_278684_")
    private void setInitialScreen(RealmsClient realmsClient, ReloadInstance reloadInstance, GameConfig.QuickPlayData quickPlay) {
        throw new AssertionError();
    }

    @Inject(method = {
        "setInitialScreen",
        "m_278684_"
    }, at = @At("HEAD"), cancellable = true)
    private void tc4$waitForDownloads(
            RealmsClient realmsClient,
            ReloadInstance reloadInstance,
            GameConfig.QuickPlayData quickPlay,
            CallbackInfo callback
    ) {
        // The callback calls the shadowed method, which enters this hook again.
        // beforeInitialScreen must return false on that call, or the first screen is never set.
        if (OriginalResourceScreen.beforeInitialScreen(() -> setInitialScreen(realmsClient, reloadInstance, quickPlay))) {
            callback.cancel();
        }
    }
}
