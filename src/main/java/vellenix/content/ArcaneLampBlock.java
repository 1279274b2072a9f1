/*
 * Defines all three lamp kinds as one block class, each with FACING and ACTIVE states and a lamp
 * block entity. The light level comes from the state: 15 for the LIGHT kind regardless of state,
 * otherwise 15 only while ACTIVE. The block entity ticks in every level, and removing the block
 * tells the entity to clear its lamp air.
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
 * The arcane lamps. FACING points at the block the lamp hangs on, which is also the side essentia
 * enters by; ACTIVE shows a fuelled growth or fertility lamp. A lamp gives off light while it works
 * (the plain arcane lamp always).
 */
public class ArcaneLampBlock extends Block implements EntityBlock {
    /**
     * Fixed per block instance and exposed through kind().
     */
    public enum Kind { LIGHT, GROWTH, FERTILITY }

    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;
    public static final BooleanProperty ACTIVE = BooleanProperty.m_61465_("active");
    private final Kind kind;

    public ArcaneLampBlock(Kind kind) {
        // The light function reads ACTIVE on every state, so m_7926_ must register ACTIVE for all
        // kinds, LIGHT included.
        super(BlockBehaviour.Properties.m_284310_().m_60953_(state -> kind == Kind.LIGHT || state.m_61143_(ACTIVE) ? 15 : 0));
        this.kind = kind;
        // Standing on the block below until placed otherwise.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.DOWN).m_61124_(ACTIVE, false));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(FACING, ACTIVE); } // createBlockStateDefinition

    public Kind kind() { return kind; }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ArcaneLampBlockEntity(pos, state); } // newBlockEntity

    /** The lamp's own ticker returns at once on a client. */
    @Override public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { // getTicker
        // A ticker is returned for both sides and for every type; the instanceof check filters out
        // other entities.
        return (tickLevel, pos, tickState, blockEntity) -> { if (blockEntity instanceof ArcaneLampBlockEntity lamp) ArcaneLampBlockEntity.tick(tickLevel, pos, tickState, lamp); };
    }

    /** A lamp taken away takes its lamp air with it. */
    @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { // onRemove
        // A state change within this block keeps the lights. Only replacement by a different block
        // clears them.
        if (!newState.m_60713_(this) && level.m_7702_(pos) instanceof ArcaneLampBlockEntity lamp) lamp.removeLights();
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
