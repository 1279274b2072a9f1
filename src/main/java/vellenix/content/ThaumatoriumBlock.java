package vellenix.content;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * The thaumatorium, two blocks high over a crucible: the lower half (UPPER false) is the machine's
 * controller, the upper half defers to it. Both halves carry the same FACING, the side its output
 * leaves by.
 */
public class ThaumatoriumBlock extends BaseEntityBlock {
    public static final BooleanProperty UPPER = BooleanProperty.m_61465_("upper");
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    public ThaumatoriumBlock() {
        super(BlockBehaviour.Properties.m_284310_());
        m_49959_(new BlockState(this, Map.of(UPPER, false, FACING, Direction.NORTH)));
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ThaumatoriumBlockEntity(pos, state); }

    /** Both halves tick: the lower one works, an upper one without its controller turns back into a construct. */
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        return type == TCArcane.THAUMATORIUM_ENTITY.get() ? (world, pos, blockState, machine) -> ((ThaumatoriumBlockEntity) machine).tick() : null;
    }

    /** Either half opens the controller's menu; the client finds the controller again from the position sent. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof ThaumatoriumBlockEntity machine) || machine.controller() == null) return InteractionResult.PASS;
        if (!level.f_46443_ && player instanceof ServerPlayer server) NetworkHooks.openScreen(server, machine, pos);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /**
     * The machine's one slot is dropped once, from the controller, whichever half goes. Losing the
     * upper half turns the lower one back into an alchemical construct; an upper half left alone
     * does the same on its own next tick.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        if (!replacement.m_60713_(this) && level.m_7702_(pos) instanceof ThaumatoriumBlockEntity machine) {
            ThaumatoriumBlockEntity core = machine.controller();
            if (core != null) {
                ItemStack input = core.m_8016_(0);
                BlockPos at = core.m_58899_();
                Containers.m_18992_(level, at.m_123341_(), at.m_123342_(), at.m_123343_(), input);
            }
            if (state.m_61143_(UPPER) && core != null) level.m_7731_(core.m_58899_(), TCArcane.ALCHEMICAL_CONSTRUCT.get().m_49966_(), 3);
        }
        super.m_6810_(state, level, pos, replacement, moved);
    }
}
