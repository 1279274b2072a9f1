// Stand-in for Minecraft's ZombieVillager (host).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * This class extends Mob directly; the game's ZombieVillager extends Zombie.
 */
public class ZombieVillager extends Mob implements Enemy {
    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }
}
