/*
 * Hooks into the player's movement in three places. When the air-speed method returns, its value
 * is replaced by what TravellerBootsItem computes from it. At the start of the movement step,
 * Haste from worn gear may add a forward push. At the end of the same step, while hover flight is
 * active, the horizontal velocity is scaled by the harness inertia. Because the two step hooks
 * surround one call, the push is applied before the move and the damping after it.
 */
package vellenix.mixin;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.content.HoverFlight;
import vellenix.content.HoverFuel;
import vellenix.content.LegacyEnchantmentRules;
import vellenix.content.TCEnchantments;
import vellenix.content.TravellerBootsItem;

/** The player's movement: the boots' air speed, Haste in worn gear, and the hover harness's inertia. */
@Mixin(value = Player.class, remap = false)
public abstract class PlayerMovementMixin {
    /** The player this is merged into, in a method of its own so that a test can name the player the handlers run in. */
    @Unique
    protected Player thaumcraft$player() {
        // The cast goes through Object because the mixin class is not a Player when compiled; at
        // run time this is the player.
        return (Player) (Object) this;
    }

    /** The air speed goes through the boots' providers, which see the vanilla speed and the wearer's state. */
    @Inject(method = "m_274460_", at = @At("RETURN"), cancellable = true)
    private void thaumcraft$airSpeed(CallbackInfoReturnable<Float> callback) {
        // The vanilla return value is passed in as the base speed, and the boots' result replaces
        // it.
        callback.setReturnValue(TravellerBootsItem.airSpeed(callback.getReturnValue(), thaumcraft$player()));
    }

    /** Haste pushes the player along its facing before the step, as the forward input does. */
    @Inject(method = "m_7023_", at = @At("HEAD"))
    private void thaumcraft$haste(Vec3 input, CallbackInfo callback) {
        Player player = thaumcraft$player();
        // The inputs are the Haste level on the player's gear, positive forward input, the
        // abilities' flying flag, being off the ground, and being in water.
        float acceleration = LegacyEnchantmentRules.hasteAcceleration(EnchantmentHelper.m_44836_(TCEnchantments.HASTE.get(), player),
                player.f_20902_ > 0, player.m_150110_().f_35935_, !player.m_20096_(), player.m_20069_());
        // Only a positive acceleration moves the player; zero leaves the step unchanged. The
        // vector (0, 0, 1) is the forward direction relative to the facing.
        if (acceleration > 0) player.m_19920_(acceleration, new Vec3(0, 0, 1));
    }

    /** While hovering, the step's horizontal motion keeps only the harness's inertia of it. */
    @Inject(method = "m_7023_", at = @At("RETURN"))
    private void thaumcraft$hoverInertia(Vec3 input, CallbackInfo callback) {
        Player player = thaumcraft$player();
        // Outside hover flight the step's motion is left as it is.
        if (!HoverFlight.active(player)) return;
        float inertia = HoverFuel.inertia(EnchantmentHelper.m_44836_(TCEnchantments.HASTE.get(), player), HoverFlight.girdle(player));
        Vec3 motion = player.m_20184_();
        // Vertical speed is kept. With inertia 0.9, a horizontal x of 0.5 becomes 0.45 after the
        // step.
        player.m_20334_(motion.f_82479_ * inertia, motion.f_82480_, motion.f_82481_ * inertia);
    }
}
