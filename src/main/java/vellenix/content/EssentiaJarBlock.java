package vellenix.content;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** The essentia jar and the void jar; TCArcane registers one of each. */
public class EssentiaJarBlock extends Block implements EntityBlock {
    /** Lit while the jar holds essentia; the jar's block entity keeps it in step. */
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

    public EssentiaJarBlock() {
        m_49959_(new BlockState(this, Map.of(LIT, false)));
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new EssentiaJarBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return type == TCArcane.ESSENTIA_JAR_ENTITY.get() ? (world, pos, blockState, jar) -> ((EssentiaJarBlockEntity) jar).tick() : null;
    }
}
