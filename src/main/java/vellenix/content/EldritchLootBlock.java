/*
 * Plain block that only carries two facts given at construction, whether it is a crate and its
 * rarity, for other code to read.
 */
package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A loot crate (wood) or urn (stone) of eldritch and ancient places, of rarity 0 (common) to 2 (rare). */
public class EldritchLootBlock extends Block {
    private final boolean crate;
    private final int rarity;

    public EldritchLootBlock(boolean crate, int rarity) {
        super(BlockBehaviour.Properties.m_284310_());
        this.crate = crate;
        this.rarity = rarity;
    }

    public boolean crate() {
        return crate;
    }

    public int rarity() {
        return rarity;
    }
}
