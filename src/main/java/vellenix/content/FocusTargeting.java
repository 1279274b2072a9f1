/*
 * Finds the entity a player is aiming at. A single ray trace against block colliders sets where
 * the sight line stops. Then every entity in the padded box between the eye and that point is
 * tested against the line, and the closest one within the allowed distance band is kept.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** What a caster's look singles out for a focus. */
public final class FocusTargeting {
    private FocusTargeting() {}

    /**
     * The nearest pickable entity on the line of sight from the eyes, between min and range blocks
     * away. Padding widens every entity's box, so a beam need not be aimed exactly; a block in the
     * way ends the line, so nothing is pointed at through a wall. Null when there is none.
     */
    public static Entity pointed(Player player, double min, double range, double padding) {
        Level level = player.m_9236_();
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(range));
        // Fluids are ignored, so water or lava does not shorten the line.
        BlockHitResult block = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        Entity pointed = null;
        double nearest = Double.MAX_VALUE;
        // The search box spans the eye to the end and is grown by padding, so every padded entity
        // box that the segment could meet lies inside it.
        for (Entity entity : level.m_45976_(Entity.class, new AABB(eye, end).m_82400_(padding))) {
            if (entity == player || !entity.m_6087_()) continue;
            AABB box = entity.m_20191_().m_82400_(padding);
            // An eye already inside a padded box counts as a hit at distance zero, which the min
            // check then refuses unless min is 0.
            Optional<Vec3> hit = box.m_82390_(eye) ? Optional.of(eye) : box.m_82371_(eye, end);
            if (hit.isEmpty()) continue;
            // The squared distance is compared with min squared: min 2 rejects hits under 4
            // squared units, which is 2 blocks.
            double distance = hit.get().m_82557_(eye);
            // On a tie the entity found first is kept, because an equal distance is skipped.
            if (distance < min * min || distance >= nearest) continue;
            pointed = entity;
            nearest = distance;
        }
        return pointed;
    }
}
