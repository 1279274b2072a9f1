// Stand-in for Minecraft's TargetingConditions (host): who a mob may pick as its target: alive, not itself, passing the selector, within range and, for a mob, in its line of sight.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    private double range = -1.0D;
    private Predicate<LivingEntity> selector;

    private TargetingConditions() {}

    public static TargetingConditions m_148352_() { return new TargetingConditions(); } // forCombat

    public TargetingConditions m_26883_(double value) { // range
        range = value;
        return this;
    }

    public TargetingConditions m_26888_(Predicate<LivingEntity> value) { // selector
        selector = value;
        return this;
    }

    /** A range of -1 or less is no limit. */
    public boolean m_26885_(LivingEntity attacker, LivingEntity target) { // test
        if (attacker == target || !target.m_6084_() || target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker == null) return true;
        // The game scales the range by the target's visibility, for instance when it is invisible
        // or sneaking, to no less than 2 blocks. It also rejects allies and targets the attacker
        // may not attack. Here the range is used exactly as set.
        if (range > 0.0D && attacker.m_20280_(target) > range * range) return false;
        return !(attacker instanceof Mob mob) || mob.m_21574_().m_148306_(target);
    }
}
