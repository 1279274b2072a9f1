// Stand-in for Minecraft's Pig (host): the animal, with no behaviour of its own beyond an Animal's.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * This pig has no goals, saddle or riding, unlike the game's pig.
 */
public class Pig extends Animal {
    public Pig(EntityType<? extends Pig> type, Level level) { super(type, level); }
}
