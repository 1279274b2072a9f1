package vellenix.content;

import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** The essentia jar and the void jar; TCArcane registers one of each. */
public class EssentiaJarBlock extends Block {
    /** Lit while the jar holds essentia; the jar's block entity keeps it in step. */
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public EssentiaJarBlock() {
        m_49959_(new BlockState(this, Map.of(LIT, false)));
    }
}
