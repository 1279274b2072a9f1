/*
 * A furnace block that is either a core or a nozzle, chosen by the PART state, and that carries a
 * FACING. A newly placed core schedules a block tick one tick later, and that tick turns it into a
 * nozzle if any neighbour is a core. The block entity is ticked through the ticker returned here,
 * and item entities touching the block are offered to its InfernalFurnaceBlockEntity.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * The infernal furnace. PART 0 is the core, which smelts the items that fall into it and puts the
 * results out on its FACING side; PART 1 is a nozzle beside a core, feeding it ignis essentia.
 */
public class InfernalFurnaceBlock extends Block implements EntityBlock {
    public static final IntegerProperty PART = IntegerProperty.m_61631_("part", 0, 1);
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public InfernalFurnaceBlock() {
        super(BlockBehaviour.Properties.m_284310_());
        // A new block starts as a core facing north.
        m_49959_(this.f_49792_.m_61090_().m_61124_(PART, 0).m_61124_(FACING, Direction.NORTH));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(PART, FACING);
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new InfernalFurnaceBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returned for every state of this block, whatever its PART, as long as the type is the
        // furnace entity type.
        return type == TCArcane.INFERNAL_FURNACE_ENTITY.get() ? (world, pos, blockState, furnace) -> ((InfernalFurnaceBlockEntity) furnace).tick() : null;
    }

    /**
     * A furnace block set down beside a core joins it as a nozzle; any other is a core of its own.
     * The check waits a tick, so the block entity exists when the state changes under it.
     */
    @Override public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Only a fresh placement schedules the check; a state change of a block that was already
        // this block, such as core to nozzle, schedules nothing, and a nozzle never schedules one.
        if (state.m_61143_(PART) == 0 && !oldState.m_60713_(this)) level.m_186460_(pos, this, 1);
    }

    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.m_61143_(PART) != 0) return;
        for (Direction side : Direction.values()) {
            BlockState neighbour = level.m_8055_(pos.m_121945_(side));
            // Only a core neighbour counts, so a block beside nozzles alone stays a core. Flag 2
            // sends the new state to clients.
            if (neighbour.m_60713_(this) && neighbour.m_61143_(PART) == 0) {
                level.m_7731_(pos, state.m_61124_(PART, 1), 2);
                return;
            }
        }
    }

    /** Items falling into the core go in; one that smelts nothing burns up. */
    @Override public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Unlike the hungry chest, this runs on both sides; removed entities are ignored.
        if (!(entity instanceof ItemEntity item) || item.m_213877_() || !(level.m_7702_(pos) instanceof InfernalFurnaceBlockEntity furnace)) return;
        // The entity is removed only when insert reports success and its own stack has become
        // empty; otherwise it stays with the count that is left.
        if (furnace.insert(item.m_32055_()) && item.m_32055_().m_41619_()) item.m_146870_();
    }
}
