/*
 * Static helpers for reading stored vis and sizing wand capacity, both counted in centivis, with
 * 100 centivis to one vis of a plain rod.
 */
package vellenix.content;

import net.minecraft.nbt.CompoundTag;

import vellenix.aspect.Aspect;

/** Vis held by wands and amulets: centivis in the stack's tag, one int under each aspect's tag. */
public final class WandVis {
    private WandVis() {}

    /** Centivis of the aspect in the tag; 0 for a missing tag or key. */
    public static int stored(CompoundTag tag, Aspect aspect) {
        return tag == null ? 0 : tag.m_128451_(aspect.tag());
    }

    /**
     * Centivis per aspect for a rod of the given capacity in vis; a sceptre holds half as much
     * again. The rod limit of 14316557 keeps the sceptre's 150 per vis inside an int.
     */
    public static int capacity(int rodCapacity, boolean sceptre) {
        // A rod of 25 vis gives 2500 centivis per aspect, or 3750 as a sceptre.
        return rodCapacity * (sceptre ? 150 : 100);
    }
}
