// Stand-in for Minecraft's LookControl (host): where a mob wants to look; each tick it turns the mob to face that point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24946_(double x, double y, double z) { // setLookAt
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        looking = true;
    }

    /** Turns are made whole in one tick here, so the turn-speed limits are not needed. */
    public void m_24950_(double x, double y, double z, float maxYawTurn, float maxPitchTurn) { m_24946_(x, y, z); } // setLookAt
    public void setLookAt(double x, double y, double z, float maxYawTurn, float maxPitchTurn) { m_24950_(x, y, z, maxYawTurn, maxPitchTurn); }

    /** At the entity's eyes. */
    public void setLookAt(net.minecraft.world.entity.Entity entity, float maxYawTurn, float maxPitchTurn) { m_24946_(entity.m_20185_(), entity.m_146892_().f_82480_, entity.m_20189_()); }

    /** Turns the mob's yaw and pitch to the wanted point once; a new point must be asked for each tick. */
    public void m_8128_() { // tick
        if (!looking) return;
        looking = false;
        double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_146892_().f_82480_, dz = wantedZ - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The game turns the head yaw, not the body, a limited amount per tick, and keeps a wanted
        // point for two ticks.
        if (horizontal > 1.0E-5D) mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D));
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
    }
}
