// Stand-in for Minecraft's ChestBoat (host): a boat carrying a chest.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * This stub holds no chest slots, unlike the game's ChestBoat, which carries 27.
 */
public class ChestBoat extends Boat {
    public ChestBoat(EntityType<? extends Boat> type, Level level) { super(type, level); }
}
