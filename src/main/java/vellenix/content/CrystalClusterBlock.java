/*
 * A block carrying one ShardType fixed at construction, with no behaviour beyond reporting it
 * through type().
 */
package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** A cluster of one kind of crystal shard, growing in caves; the research table reads its type. */
public class CrystalClusterBlock extends Block {
    private final ShardType type;

    public CrystalClusterBlock(ShardType type) {
        super(BlockBehaviour.Properties.m_284310_().m_60955_());
        this.type = type;
    }

    public ShardType type() {
        return type;
    }
}
