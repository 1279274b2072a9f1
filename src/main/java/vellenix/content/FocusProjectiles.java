/*
 * Places and launches a projectile entity from a player's casting hand. fromHand sets its location
 * and rotation, then its velocity, and returns the same entity without adding it to the level.
 */
package vellenix.content;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Launching the projectiles foci throw. */
public final class FocusProjectiles {
    /** Blocks a tick, as fast as a thrown snowball. */
    private static final double SPEED = 1.5D;
    /** How far to the side of the eyes the casting hand is. */
    private static final double HAND_OFFSET = 0.3D;

    private FocusProjectiles() {}

    /**
     * Puts the projectile just below the caster's eyes on the side of the casting hand (players
     * are right-handed, so the main hand is on the right) and sends it along the look at SPEED,
     * carrying the caster's own motion.
     */
    public static <E extends Entity> E fromHand(E projectile, Player player, InteractionHand hand) {
        double yaw = Math.toRadians(player.m_146908_());
        // The off hand takes the opposite offset, putting it on the caster's left.
        double side = hand == InteractionHand.MAIN_HAND ? HAND_OFFSET : -HAND_OFFSET;
        // The caster's right, facing south at yaw 0, is west (-x).
        Vec3 at = player.m_146892_().m_82520_(-Math.cos(yaw) * side, -0.1D, -Math.sin(yaw) * side);
        projectile.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, player.m_146908_(), player.m_146909_());
        // The velocity is the look vector times 1.5 plus the player's current motion; a caster
        // standing still and looking along +x gives (1.5, 0, 0).
        projectile.m_20256_(player.m_20154_().m_82490_(SPEED).m_82549_(player.m_20184_()));
        return projectile;
    }
}
