package thaumcraft.api.aspects;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

/**
 * Essentia a block holds that golems and addons move in and out directly, without tubes. Unlike
 * the golem item moves, the flag here means simulate: true changes nothing.
 */
public interface IEssentiaStorage {
    /** A snapshot; changing it changes nothing in the block. */
    AspectAmounts contents();

    /** How much of the amount goes in (or would go in). */
    int insert(Aspect aspect, int amount, boolean simulate);

    /** How much of the amount comes out (or would come out). */
    int extract(Aspect aspect, int amount, boolean simulate);
}
