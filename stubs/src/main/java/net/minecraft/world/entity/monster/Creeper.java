// Stand-in for Minecraft's Creeper (host): its swell direction and charge.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob implements Enemy {
    /**
     * Nothing here ever changes these fields, unlike the game, where a creeper swells near players
     * and is charged by lightning.
     */
    private int swellDir = -1;
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    public int m_32310_() { return swellDir; } // getSwellDir
    public boolean m_7090_() { return powered; } // isPowered
}
