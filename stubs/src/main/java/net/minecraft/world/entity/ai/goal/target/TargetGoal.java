// Stand-in for Minecraft's TargetGoal (host): keeps a mob's target while it stays alive, within follow range and, if the mob must see it, not out of sight for longer than 60 ticks.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    final Mob mob;
    private final boolean mustSee;
    private static final int UNSEEN_MEMORY_TICKS = 60;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
    }

    @Override public boolean m_8045_() { // canContinueToUse
        LivingEntity target = mob.m_5448_();
        // The game also ends the goal when the mob may not attack the target or both are on the
        // same team. Here only death or spectator mode ends it early.
        if (target == null || !target.m_6084_() || target.m_5833_()) return false;
        double range = m_7623_();
        if (mob.m_20280_(target) > range * range) return false;
        if (mustSee) {
            if (mob.m_21574_().m_148306_(target)) unseenTicks = 0;
            else if (++unseenTicks > UNSEEN_MEMORY_TICKS) return false;
        }
        mob.m_6710_(target);
        return true;
    }

    protected double m_7623_() { return mob.m_21133_(Attributes.f_22277_); } // getFollowDistance

    @Override public void m_8056_() { unseenTicks = 0; } // start

    @Override public void m_8041_() { // stop
        mob.m_6710_(null);
    }
}
