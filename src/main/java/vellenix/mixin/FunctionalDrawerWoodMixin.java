/*
 * Registers two extra wood types, greatwood and silverwood, in the drawer mod's shared WOOD_TYPES
 * queue. The hook runs at the head of initModules, so both woods are queued before that method's
 * own code reads the queue.
 */
package vellenix.mixin;

import com.buuz135.functionalstorage.util.IWoodType;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vellenix.compat.functionalstorage.DrawerWood;

@Pseudo
@Mixin(targets = "com.buuz135.functionalstorage.FunctionalStorage", remap = false)
public abstract class FunctionalDrawerWoodMixin {
    @Shadow
    public static ConcurrentLinkedQueue<IWoodType> WOOD_TYPES;

    @Inject(method = "initModules", at = @At("HEAD"))
    private void thaumcraft$addWoods(CallbackInfo callback) {
        // Each call appends, and the queue keeps duplicates, so every run of initModules adds both
        // woods again.
        WOOD_TYPES.add(new DrawerWood("greatwood"));
        WOOD_TYPES.add(new DrawerWood("silverwood"));
    }
}
