// Stand-in for Minecraft's Animal (host): a mob that can be bred; none is born here, so each is a ready adult; its love time is kept and counts toward 0 each tick.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Animal extends PathfinderMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    /** Below 0 a baby growing up, above 0 an adult waiting to breed again; 0 a ready adult. */
    public int getAge() { return 0; }
    public boolean isInLove() { return inLove > 0; }
    /** In love for 600 ticks (30 seconds), as feeding does; the player may be null. */
    public void setInLove(Player player) { inLove = 600; }

    /**
     * The game also shows heart particles every 10 ticks while in love; nothing is shown here.
     */
    @Override public void m_8107_() { // aiStep
        super.m_8107_();
        if (inLove > 0) inLove--;
    }
}
