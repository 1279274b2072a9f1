/*
 * For each server player with the DEATH_GAZE effect, every time f_19797_ is a multiple of 10,
 * checks living entities in a box around them. Targets inside a narrow cone along the player's
 * look and in line of sight are made hostile to the player and given MobEffects.f_19615_ for 80.
 * Players for whom WarpLoginProtection.isWaiting holds are skipped.
 */
package vellenix.content;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class DeathGaze {
    private DeathGaze() {
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.f_19797_ % 10 != 0) return;
        MobEffectInstance effect = player.m_21124_(TCEffects.DEATH_GAZE.get());
        if (effect == null || WarpLoginProtection.isWaiting(player)) return;
        // Amplifier 0 gives 8 and each level adds 3; amplifier 5 gives 23, and from amplifier 6 on
        // the cap of 24 applies.
        int range = Math.min(8 + effect.m_19564_() * 3, 24);
        for (LivingEntity target : player.m_9236_().m_45976_(LivingEntity.class, player.m_20191_().m_82400_(range))) {
            // Targets already carrying f_19615_ are skipped, so the effect is not refreshed on
            // each pass; other players are affected only when the server's m_129799_ holds.
            if (target == player || !target.m_6087_() || !target.m_6084_()
                    || target.m_21023_(MobEffects.f_19615_)
                    || target instanceof Player && !player.f_8924_.m_129799_()) continue;
            // Aims at the target's vertical middle, measured from the player's m_146892_.
            Vec3 delta = new Vec3(target.m_20185_(), target.m_20191_().f_82289_ + target.m_20206_() / 2.0F, target.m_20189_())
                    .m_82546_(player.m_146892_());
            if (!inCone(delta, player.m_20154_(), range) || !player.m_142582_(target)) continue;
            target.m_6703_(player);
            target.m_6598_(player);
            if (target instanceof PathfinderMob mob) mob.m_6710_(player);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 80));
        }
    }

    /** True when the target lies inside the look cone and closer than range along the look direction. */
    static boolean inCone(Vec3 delta, Vec3 look, int range) {
        // projection divided by distance is the cosine of the angle to the look vector, and
        // cos(0.375) is about 0.93, so targets must lie within about 21.5 degrees of the look; a
        // zero delta gives NaN, which fails the comparison.
        double projection = delta.m_82526_(look) / look.m_82553_();
        return projection / delta.m_82553_() > Math.cos(0.375) && projection < range;
    }
}
