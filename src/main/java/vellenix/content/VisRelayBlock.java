/*
 * A block whose block entity comes from a supplier given to the constructor, so the same class
 * serves the relay and the charger with different entities. Its state holds which way it faces and
 * whether it is connected. Every entity it makes gets a ticker that calls
 * VisRelayBlockEntity.tick() on both sides.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * The vis relay, and the workbench charger built on it: a crystal on the face it points away from.
 * CONNECTED shows whether the relay reaches a source.
 */
public class VisRelayBlock extends Block implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    /**
     * Starts false; nothing in this class sets it.
     */
    public static final BooleanProperty CONNECTED = BooleanProperty.m_61465_("connected");
    /**
     * Called once for each placed block to make its entity.
     */
    private final BlockEntityType.BlockEntitySupplier<? extends VisRelayBlockEntity> entity;

    public VisRelayBlock(BlockEntityType.BlockEntitySupplier<? extends VisRelayBlockEntity> entity) {
        super(BlockBehaviour.Properties.m_284310_());
        this.entity = entity;
        // Standing on the block below until placed otherwise.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP).m_61124_(CONNECTED, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING, CONNECTED); } // createBlockStateDefinition

    /**
     * Each new block entity comes from that supplier, so the caller decides the entity's class.
     */
    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return entity.m_155267_(pos, state); } // newBlockEntity

    /** Relays tick on both sides: the server routes vis, the client fades the beam. */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { // getTicker
        // The ticker is returned for any type; the instanceof test skips entities that are not
        // relays instead of casting them.
        return (tickLevel, pos, tickState, blockEntity) -> { if (blockEntity instanceof VisRelayBlockEntity relay) relay.tick(); };
    }
}
