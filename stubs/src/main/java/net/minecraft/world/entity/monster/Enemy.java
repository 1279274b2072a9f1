// Stand-in for Minecraft's Enemy (host): marks a hostile mob.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
