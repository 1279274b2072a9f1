// Stand-in for Minecraft's Animal (host): a mob that grows up and can be bred; its age and its love time are kept and count toward 0 each tick.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Animal extends PathfinderMob {
    /** Below 0 a baby growing up, above 0 an adult waiting to breed again; 0 a ready adult. */
    private int age;
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    /** isBaby: growing up until its age reaches 0. */
    @Override public boolean m_6162_() { return age < 0; }
    public boolean isInLove() { return inLove > 0; }
    /** In love for 600 ticks (30 seconds), as feeding does; the player may be null. */
    public void setInLove(Player player) { inLove = 600; }

    @Override public void m_8107_() { // aiStep
        super.m_8107_();
        if (age < 0) age++;
        else if (age > 0) age--;
        if (inLove > 0) inLove--;
    }
}
