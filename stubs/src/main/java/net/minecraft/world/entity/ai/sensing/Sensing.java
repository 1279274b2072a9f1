// Stand-in for Minecraft's Sensing (host): what a mob can see, answered from its line of sight.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) { this.mob = mob; }

    /**
     * Nothing is cached here. The game keeps each answer until the mob's next sensing tick.
     */
    public boolean m_148306_(Entity entity) { return mob.m_142582_(entity); } // hasLineOfSight
    public boolean hasLineOfSight(Entity entity) { return m_148306_(entity); }
}
