// Stand-in for Minecraft's DoubleBlockCombiner (host): a block that may pair with a neighbour (a double chest), seen as one or two halves.
package net.minecraft.world.level.block;

public interface DoubleBlockCombiner {
    /** The block alone, paired or missing; apply hands it to the combiner's matching case. */
    interface NeighborCombineResult<S> {
        <T> T m_5649_(Combiner<? super S, T> combiner); // apply
    }

    interface Combiner<S, T> {
        T m_6959_(S first, S second); // acceptDouble
        T m_7693_(S single); // acceptSingle
        T m_6502_(); // acceptNone
    }
}
