package vellenix.content;

import net.minecraft.world.level.block.Block;

/** The essentia jar and the void jar; TCArcane registers one of each. */
public class EssentiaJarBlock extends Block {
}
