// Stand-in for Minecraft's MoveToBlockGoal (host): walks a pathfinder mob to a block found in a box around it, re-planning every 40 ticks until it is within the accepted distance.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.LevelReader;

public abstract class MoveToBlockGoal extends Goal {
    protected final PathfinderMob f_25598_; // mob
    private final double speedModifier;
    private int nextStartTick;
    protected int f_25601_; // tryTicks
    private int maxStayTicks;
    protected BlockPos f_25602_ = BlockPos.ZERO; // blockPos
    private final int searchRange;

    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange) {
        this.f_25598_ = mob;
        this.speedModifier = speedModifier;
        this.searchRange = searchRange;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
    }

    /** A search waits 200 to 399 ticks after the last one. */
    @Override public boolean m_8036_() { // canUse
        if (nextStartTick > 0) {
            nextStartTick--;
            return false;
        }
        nextStartTick = 200 + f_25598_.m_217043_().m_188503_(200);
        return m_25626_();
    }

    /** Gives up after 1200 ticks of trying, or once it stayed its time at the block, or when the block stops being valid. */
    @Override public boolean m_8045_() { return f_25601_ >= -maxStayTicks && f_25601_ <= 1200 && m_6465_(f_25598_.m_9236_(), f_25602_); } // canContinueToUse

    @Override public void m_8056_() { // start
        m_25624_();
        f_25601_ = 0;
        maxStayTicks = f_25598_.m_217043_().m_188503_(f_25598_.m_217043_().m_188503_(1200) + 1200) + 1200;
    }

    protected void m_25624_() { // moveMobToBlock
        f_25598_.m_21573_().m_26519_(f_25602_.m_123341_() + 0.5D, f_25602_.m_123342_() + 1, f_25602_.m_123343_() + 0.5D, speedModifier);
    }

    public double m_8052_() { return 1.0D; } // acceptedDistance
    protected BlockPos m_6669_() { return f_25602_.m_7494_(); } // getMoveToTarget
    @Override public boolean m_183429_() { return true; } // requiresUpdateEveryTick
    public boolean m_8064_() { return f_25601_ % 40 == 0; } // shouldRecalculatePath

    @Override public void m_8037_() { // tick
        BlockPos target = m_6669_();
        if (!target.m_203195_(f_25598_.m_20182_(), m_8052_())) {
            f_25601_++;
            if (m_8064_()) f_25598_.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, speedModifier);
        } else {
            // The game also records whether the target was reached, and subclasses read that
            // through isReachedTarget. This stub keeps no such flag.
            f_25601_--;
        }
    }

    /** The valid block nearest the mob's feet within the search range, one layer up and down. */
    protected boolean m_25626_() { // findNearestBlock
        BlockPos origin = f_25598_.m_20183_();
        BlockPos best = null;
        // The game checks the feet layer and the two below it in rings moving outward, keeps the
        // first valid block and also requires it to be inside the mob's home restriction. Here the
        // nearest valid block of those layers by squared distance wins, and there is no
        // restriction check.
        for (BlockPos pos : BlockPos.m_121940_(origin.m_7918_(-searchRange, -2, -searchRange), origin.m_7918_(searchRange, 0, searchRange))) {
            if ((best == null || pos.m_123331_(origin) < best.m_123331_(origin)) && m_6465_(f_25598_.m_9236_(), pos)) best = pos.m_7949_();
        }
        if (best == null) return false;
        f_25602_ = best;
        return true;
    }

    protected abstract boolean m_6465_(LevelReader level, BlockPos pos); // isValidTarget
}
