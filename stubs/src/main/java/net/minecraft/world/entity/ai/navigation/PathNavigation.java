// Stand-in for Minecraft's PathNavigation (host): plans a mob's paths and tracks its progress along the current one; each tick it asks the mob's move control for the next node, which carries the mob there.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

public abstract class PathNavigation {
    protected final Mob f_26494_; // mob
    protected final Level f_26495_; // level
    protected Path f_26496_; // path
    protected double f_26497_; // speedModifier
    protected boolean f_26506_; // hasDelayedRecomputation
    protected long f_26507_; // timeLastRecompute
    protected NodeEvaluator f_26508_; // nodeEvaluator
    private final PathFinder pathFinder;
    private int tick;
    private int lastStuckCheck;
    private Vec3 lastStuckCheckPos = Vec3.f_82478_;

    public PathNavigation(Mob mob, Level level) {
        f_26494_ = mob;
        f_26495_ = level;
        pathFinder = m_5532_((int) Math.floor(mob.m_21133_(Attributes.f_22277_) * 16.0D));
    }

    protected abstract PathFinder m_5532_(int maxVisitedNodes); // createPathFinder
    protected abstract Vec3 m_7475_(); // getTempMobPos

    public void m_7008_(boolean value) {} // setCanFloat: paths here do not weigh water, so there is nothing to change

    public Path m_7864_(BlockPos pos, int accuracy) { return m_26548_(Set.of(pos), accuracy); } // createPath
    /**
     * The game plans paths to an entity in a wider region, 16 blocks past the follow range and
     * offset upward. Here it uses the same 8-block region as for a block.
     */
    public Path m_6570_(Entity entity, int accuracy) { return m_7864_(entity.m_20183_(), accuracy); } // createPath
    public Path createPath(Entity entity, int accuracy) { return m_6570_(entity, accuracy); }

    /** Searches a region reaching the follow range plus 8 blocks around the mob. */
    public Path m_26548_(Set<BlockPos> targets, int accuracy) { // createPath
        if (targets.isEmpty()) return null;
        float range = (float) f_26494_.m_21133_(Attributes.f_22277_);
        int reach = (int) (range + 8.0F);
        BlockPos origin = f_26494_.m_20183_();
        PathNavigationRegion region = new PathNavigationRegion(f_26495_, origin.m_7918_(-reach, -reach, -reach), origin.m_7918_(reach, reach, reach));
        return pathFinder.m_77427_(region, f_26494_, targets, range, accuracy, 1.0F);
    }

    public boolean m_5624_(Entity entity, double speed) { // moveTo
        Path path = m_6570_(entity, 1);
        return path != null && m_26536_(path, speed);
    }

    /**
     * The game keeps the current path when the new one is the same, and trims the path before
     * taking it. Here every non-null path replaces the current one untrimmed.
     */
    public boolean m_26536_(Path path, double speed) { // moveTo
        if (path == null) {
            f_26496_ = null;
            return false;
        }
        f_26496_ = path;
        if (m_26571_()) return false;
        f_26497_ = speed;
        lastStuckCheck = tick;
        lastStuckCheckPos = m_7475_();
        return true;
    }

    public boolean moveTo(Path path, double speed) { return m_26536_(path, speed); }

    /** A path to the block at the point, reached within 1 block. */
    public boolean m_26519_(double x, double y, double z, double speed) { return m_26536_(m_7864_(new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)), 1), speed); } // moveTo

    public void m_26517_(double speed) { f_26497_ = speed; } // setSpeedModifier

    public Path m_26570_() { return f_26496_; } // getPath
    public boolean m_26571_() { return f_26496_ == null || f_26496_.m_77392_(); } // isDone
    public boolean isDone() { return m_26571_(); }
    public void m_26573_() { f_26496_ = null; } // stop
    public void stop() { m_26573_(); }

    /** Plans again toward the same target, at most once in 20 game ticks; earlier requests wait. */
    public void m_26569_() { // recomputePath
        if (f_26495_.m_46467_() - f_26507_ > 20L) {
            if (f_26496_ != null) {
                BlockPos target = f_26496_.m_77406_();
                f_26496_ = null;
                // The game plans again toward the stored target with the accuracy given when the
                // path was first made. Here it uses accuracy 0.
                f_26496_ = m_7864_(target, 0);
                f_26507_ = f_26495_.m_46467_();
                f_26506_ = false;
            }
        } else {
            f_26506_ = true;
        }
    }

    public void m_7638_() { // tick
        tick++;
        if (f_26506_) m_26569_();
        if (m_26571_()) return;
        m_7636_();
        if (m_26571_()) return;
        Vec3 next = f_26496_.m_77380_(f_26494_);
        f_26494_.m_21566_().m_6849_(next.f_82479_, next.f_82480_, next.f_82481_, f_26497_);
    }

    /** The next node counts as reached once the mob is within its reach of the node on x and z, and under a block away vertically. */
    protected void m_7636_() { // followThePath
        Vec3 position = m_7475_();
        float width = f_26494_.m_20205_();
        double reach = width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
        Vec3 next = f_26496_.m_77380_(f_26494_);
        if (Math.abs(f_26494_.m_20185_() - next.f_82479_) < reach && Math.abs(f_26494_.m_20189_() - next.f_82481_) < reach
                && Math.abs(f_26494_.m_20186_() - next.f_82480_) < 1.0D) f_26496_.m_77374_();
        m_6481_(position);
    }

    /** A mob that moved under 1.5 blocks in 100 ticks of following a path gives the path up. */
    protected void m_6481_(Vec3 position) { // doStuckDetection
        if (tick - lastStuckCheck > 100) {
            if (position.m_82557_(lastStuckCheckPos) < 2.25D) m_26573_();
            lastStuckCheck = tick;
            lastStuckCheckPos = position;
        }
    }
}
