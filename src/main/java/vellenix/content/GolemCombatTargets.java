/*
 * A single predicate that decides whether a golem may attack an entity. General exclusions come
 * first: the golem itself, targets failing m_6084_, golems, spectators, the owner, and anything
 * beyond range of home's centre. Then the core type picks the rule.
 */
package vellenix.content;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Whom a guard or butcher golem may attack. Guards take monsters; with the upgrade of type 4 the
 * screen's toggles 1 to 4 (monsters, animals, players, creepers) each turn a kind off when set.
 * Butchers take grown animals. Neither leaves the work range around home, nor touches golems or
 * the owner.
 */
public final class GolemCombatTargets {
	private GolemCombatTargets() {}

	public static boolean valid(GolemWorkHost host, LivingEntity target) {
		if (target == null || target == host.mob() || !target.m_6084_() || target instanceof GolemEntity) return false;
		if (target instanceof Player player && (player.m_5833_() || player.m_36316_().getName().equals(host.ownerName()))) return false;
		double range = host.configuration().range();
		// Compares squared distances from the centre of home: a range of 8 allows up to 64.
		if (target.m_20182_().m_82557_(Vec3.m_82512_(host.home())) > range * range) return false;
		GolemCoreType core = host.configuration().core();
		// Butchers take only Animal targets for which m_6162_ is false, and any core other than
		// BUTCHER or GUARD never attacks.
		if (core == GolemCoreType.BUTCHER) return target instanceof Animal && !target.m_6162_();
		if (core != GolemCoreType.GUARD) return false;
		GolemConfiguration configuration = host.configuration();
		// Without type-4 upgrades, a guard takes Enemy targets but never creepers, whatever the
		// toggles say.
		if (configuration.upgrades(4) <= 0) return target instanceof Enemy && !(target instanceof Creeper);
		// Creepers are tested first because they are also Enemy; when toggle 4 is set, they are
		// skipped.
		if (target instanceof Creeper) return !configuration.toggle(4);
		if (target instanceof Enemy) return !configuration.toggle(1);
		if (target instanceof Animal) return !configuration.toggle(2);
		// Any player reaching this line is neither a spectator nor the owner.
		if (target instanceof Player) return !configuration.toggle(3);
		return false;
	}
}
