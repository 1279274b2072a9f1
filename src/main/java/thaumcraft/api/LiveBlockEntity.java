/*
 * Gives code that keeps a block entity across ticks one static check to call before each reuse,
 * which answers false as soon as any condition fails.
 */
package thaumcraft.api;

import net.minecraft.world.level.block.entity.BlockEntity;

/** Whether a block entity still stands in a world, for code that holds on to one across ticks. */
public final class LiveBlockEntity {
    private LiveBlockEntity() {}

    /**
     * On a server level, not removed, in a loaded position, and still the block entity the level
     * has there (a replaced block leaves its old entity behind).
     */
    public static boolean server(BlockEntity entity) {
        var level = entity.m_58904_();
        // The && chain short-circuits, so the level is queried only after its null check; the
        // final test compares by identity, not with equals.
        return level != null && !level.f_46443_ && !entity.m_58901_() && level.m_46805_(entity.m_58899_())
                && level.m_7702_(entity.m_58899_()) == entity;
    }
}
