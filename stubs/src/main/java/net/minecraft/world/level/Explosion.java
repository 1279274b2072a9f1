// Stand-in for Minecraft's Explosion (host): one explosion, by what and where it went off.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    /**
     * Keeps none of its arguments, unlike Minecraft's Explosion, which holds its source, position
     * and radius.
     */
    public Explosion(Entity source, Vec3 centre, float radius) {}
}
