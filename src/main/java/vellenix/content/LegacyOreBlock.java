/*
 * A plain block that carries only an ore metadata number, plus a static mapping from that number
 * to a forge ore tag string.
 */
package vellenix.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * One of TC4's eight ores, by its metadata: 0 cinnabar, 1 to 6 the infused stones of the primal
 * shards in ShardType order, 7 amber.
 */
public class LegacyOreBlock extends Block {
    private final int metadata;

    public LegacyOreBlock(int metadata) {
        super(BlockBehaviour.Properties.m_284310_());
        this.metadata = metadata;
    }

    public int metadata() { return metadata; }

    /** The forge ore tag of an ore metadata: forge:ores/cinnabar, forge:ores/infused_air ... forge:ores/amber. */
    public static String tag(int metadata) {
        if (metadata == 0) return "forge:ores/cinnabar";
        if (metadata == 7) return "forge:ores/amber";
        // 0 and 7 have already returned, so this rejects everything outside 0 to 7.
        if (metadata < 0 || metadata > 7) throw new IllegalArgumentException("No legacy ore " + metadata);
        // Metadata 1 to 6 indexes ShardType.values() at metadata - 1; metadata 1 therefore uses
        // the first ShardType's material after "forge:ores/infused_".
        return "forge:ores/infused_" + ShardType.values()[metadata - 1].material();
    }
}
