// Stand-in for Minecraft's Cow (host): the animal, with no behaviour of its own beyond an Animal's.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * This cow has no goals and cannot be milked, unlike the game's cow.
 */
public class Cow extends Animal {
    public Cow(EntityType<? extends Cow> type, Level level) { super(type, level); }
}
