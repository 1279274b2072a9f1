/*
 * Keeps no state of its own. Each tick reads the redstone signal and the blocks above, builds a
 * box one block wide over the clear column it finds, and changes the motion of every entity
 * inside. Whatever is in the column also has its fall reset every tick.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Lifts every entity in the column above the levitator, up to RANGE blocks or the first block
 * that stops movement, and keeps it from taking fall damage there. A redstone signal switches it off.
 */
public class LevitatorBlockEntity extends BlockEntity {
    private static final int RANGE = 10;
    /** Upward speed added each tick, and the rising speed the lift never pushes beyond, in blocks a tick. */
    private static final double LIFT = 0.1D, MAX_RISE = 0.35D;

    public LevitatorBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.LEVITATOR_ENTITY.get(), pos, state);
    }

    /** Whether a redstone signal switches the levitator off; clients dim its glow then. */
    public boolean powered() {
        // A block entity that is not yet in a level reads as unpowered.
        return f_58857_ != null && f_58857_.m_276867_(f_58858_);
    }

    static void tick(Level level, BlockPos pos, LevitatorBlockEntity levitator) {
        if (levitator.powered()) return;
        int height = 0;
        while (height < RANGE && !level.m_8055_(pos.m_6630_(height + 1)).blocksMotion()) height++;
        // A blocking block right above leaves no column, so nothing is lifted.
        if (height == 0) return;
        // Starts at the levitator's top face and matches its footprint exactly: at Y 64 with
        // height 2, the box spans Y 65 to 67.
        AABB column = new AABB(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1 + height, pos.m_123343_() + 1);
        for (Entity entity : level.m_45976_(Entity.class, column)) {
            Vec3 motion = entity.m_20184_();
            // A fall is slowed and turned; something already rising faster (thrown up) is left alone.
            if (motion.f_82480_ < MAX_RISE) entity.m_20334_(motion.f_82479_, Math.min(MAX_RISE, motion.f_82480_ + LIFT), motion.f_82481_);
            // Runs for every entity in the box, including those left alone above, so none builds
            // up a fall while inside the column.
            entity.m_183634_();
        }
    }
}
