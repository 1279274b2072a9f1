/*
 * Pillar block shared by the grown logs and the crafted wood forms. One boolean, fixed when the
 * block is constructed, records which kind each registered block is.
 */
package vellenix.content;

import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A greatwood or silverwood pillar: the trees' own logs (TCArcane) and the wood and stripped forms
 * of each MagicalWood set. It lies along the axis it was placed on; stripping is MagicalWood's.
 */
public class MagicalLogBlock extends RotatedPillarBlock {
    /** Grown by a magical tree (TCArcane's logs) rather than made from one; tree code tells them apart by it. */
    public final boolean natural;

    public MagicalLogBlock(boolean natural) {
        super(BlockBehaviour.Properties.m_284310_());
        // Final and set only here, so each block instance is permanently either grown or crafted.
        this.natural = natural;
    }
}
