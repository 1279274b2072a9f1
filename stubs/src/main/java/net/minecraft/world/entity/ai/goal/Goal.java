// Stand-in for Minecraft's Goal (host): one thing a mob may do; its GoalSelector starts, ticks and stops it. The host calls the SRG names; each forwards to its official twin, which holds the game's default, so a goal may override either.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse has no default in the game, so each goal overrides one of the twins and either name reaches it. */
    public boolean m_8036_() { return canUse(); } // canUse
    public boolean canUse() { return m_8036_(); }

    public boolean m_8045_() { return canContinueToUse(); } // canContinueToUse
    public boolean canContinueToUse() { return m_8036_(); }

    public boolean m_6767_() { return isInterruptable(); } // isInterruptable
    public boolean isInterruptable() { return true; }

    public void m_8056_() { start(); } // start
    public void start() {}

    public void m_8041_() { stop(); } // stop
    public void stop() {}

    /** Ticks every tick while running, not only on the selector's full ticks. */
    public boolean m_183429_() { return false; } // requiresUpdateEveryTick

    public void m_8037_() { tick(); } // tick
    public void tick() {}

    /** The controls the goal takes while it runs; two running goals never share one. */
    public void m_7021_(EnumSet<Flag> value) { setFlags(value); } // setFlags
    public void setFlags(EnumSet<Flag> value) {
        flags.clear();
        flags.addAll(value);
    }

    public EnumSet<Flag> m_7684_() { return flags; } // getFlags

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
