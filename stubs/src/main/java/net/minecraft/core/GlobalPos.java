// Stand-in for Minecraft's GlobalPos (host): a block position in a named dimension; a value.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class GlobalPos {
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos.m_7949_()); } // of

    public ResourceKey<Level> m_122640_() { return dimension; } // dimension
    public BlockPos m_122646_() { return pos; } // pos

    @Override public boolean equals(Object other) { return other instanceof GlobalPos global && global.dimension.equals(dimension) && global.pos.equals(pos); }
    @Override public int hashCode() { return 31 * dimension.hashCode() + pos.hashCode(); }
    @Override public String toString() { return dimension + " " + pos; }
}
