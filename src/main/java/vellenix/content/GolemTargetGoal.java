/*
 * Chooses a combat target for the host's mob, accepting only entities that pass
 * GolemCombatTargets.valid and searching within the configured range. Starting requires work to be
 * enabled and GolemGoalSelector.refreshDue to allow it, and continuing rechecks validity against
 * the mob's current target. With butcher set, the parent's target search is replaced by a
 * count-based pick.
 */
package vellenix.content;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

public class GolemTargetGoal extends NearestAttackableTargetGoal<LivingEntity> {
   private final GolemWorkHost host;
   private final boolean butcher;

   public GolemTargetGoal(GolemWorkHost host, boolean butcher) {
      super(host.mob(), LivingEntity.class, 0, true, false, target -> GolemCombatTargets.valid(host, target));
      this.host = host;
      this.butcher = butcher;
      this.f_26051_.m_26883_(host.configuration().range());
   }

   @Override
   protected double m_7623_() {
      // The null check covers any call made before the constructor has assigned host; in that case
      // the parent's value is used.
      return this.host == null ? super.m_7623_() : this.host.configuration().range();
   }

   @Override
   public boolean m_8036_() {
      return this.host.workEnabled() && GolemGoalSelector.refreshDue(this.host) && super.m_8036_();
   }

   @Override
   protected void m_26073_() {
      if (!this.butcher) {
         super.m_26073_();
      } else {
         this.f_26050_ = null;
         List<LivingEntity> targets = this.host.mob().m_9236_().m_6443_(LivingEntity.class, this.m_7255_(this.m_7623_()), entity -> this.f_26051_.m_26885_(this.host.mob(), entity));
         targets.sort(Comparator.comparingInt((LivingEntity entity) -> entity.f_19797_).reversed());

         // Butchers take the oldest animal of a kind that has more than two members nearby.
         for (LivingEntity target : targets) {
            // Counts the entities that are instances of this one's class, subclasses included;
            // three cows nearby select the first cow in sorted order, while no class with three or
            // more leaves the target null.
            if (targets.stream().filter(target.getClass()::isInstance).count() > 2L) {
               this.f_26050_ = target;
               break;
            }
         }
      }
   }

   @Override
   public boolean m_8045_() {
      LivingEntity target = this.host.mob().m_5448_();
      return this.host.workEnabled() && target != null && GolemCombatTargets.valid(this.host, target) && super.m_8045_();
   }
}
