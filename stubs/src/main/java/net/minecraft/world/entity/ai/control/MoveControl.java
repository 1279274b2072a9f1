// Stand-in for Minecraft's MoveControl (host): where a mob wants to walk. There are no physics here, so each tick it carries the mob straight toward that point by its movement speed times the speed modifier, never past it.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    private final Mob mob;
    private double wantedX, wantedY, wantedZ, speedModifier;
    private boolean wanted;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void m_6849_(double x, double y, double z, double speed) { // setWantedPosition
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        wanted = true;
    }
    public void setWantedPosition(double x, double y, double z, double speed) { m_6849_(x, y, z, speed); }

    /** One step; the wish is used up, so the navigation or a goal asks again each tick it wants the mob to go on. */
    public void m_8126_() { // tick
        if (!wanted) return;
        wanted = false;
        Vec3 offset = new Vec3(wantedX - mob.m_20185_(), wantedY - mob.m_20186_(), wantedZ - mob.m_20189_());
        double distance = offset.m_82553_();
        double step = speedModifier * mob.m_21133_(Attributes.f_22279_);
        if (distance < 1.0E-4D || step <= 0.0D) return;
        // The game turns the yaw at most 90 degrees per tick and lets travel move the mob, jumping
        // when needed; here it faces the point at once and never jumps.
        if (offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_ > 1.0E-8D)
            mob.m_146922_((float) (Math.toDegrees(Math.atan2(offset.f_82481_, offset.f_82479_)) - 90.0D));
        mob.m_6478_(MoverType.SELF, offset.m_82490_(Math.min(1.0D, step / distance)));
    }
}
