// Stand-in for Minecraft's NearestAttackableTargetGoal (host): now and then picks the nearest entity of a class around the mob that passes its targeting conditions.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    /** One search in this many ticks on average; 0 searches every time. */
    private final int randomInterval;
    protected LivingEntity f_26050_; // target
    protected TargetingConditions f_26051_; // targetConditions

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach, Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        m_7021_(EnumSet.of(Flag.TARGET));
        this.f_26051_ = TargetingConditions.m_148352_().m_26883_(m_7623_()).m_26888_(selector);
    }

    @Override public boolean m_8036_() { // canUse
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) return false;
        m_26073_();
        return f_26050_ != null;
    }

    protected AABB m_7255_(double distance) { return mob.m_20191_().m_82377_(distance, 4.0D, distance); } // getTargetSearchArea

    protected void m_26073_() { // findTarget
        // The game measures nearness from the mob's eye height and looks up player targets
        // separately. Here it uses the distance between the two entities' positions.
        f_26050_ = mob.m_9236_().m_6443_(targetType, m_7255_(m_7623_()), entity -> f_26051_.m_26885_(mob, entity)).stream()
                .min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
    }

    @Override public void m_8056_() { // start
        mob.m_6710_(f_26050_);
        super.m_8056_();
    }
}
