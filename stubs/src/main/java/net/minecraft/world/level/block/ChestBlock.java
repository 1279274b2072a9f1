// Stand-in for Minecraft's ChestBlock (host): a chest, alone or as one half of a double chest, opened by using it.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;

public class ChestBlock extends BaseEntityBlock {
    public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_; // FACING
    public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.f_61394_; // TYPE

    /**
     * The game's chest has no constructor without arguments.
     */
    public ChestBlock() { this(BlockBehaviour.Properties.m_284310_(), () -> BlockEntityType.f_58918_); }

    /**
     * The supplier is not kept; the game's chest keeps it for its ticker and to look up its block
     * entity.
     */
    public ChestBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType) {
        super(properties);
        m_49959_(m_49966_().m_61124_(f_51478_, Direction.NORTH).m_61124_(f_51479_, ChestType.SINGLE));
    }

    /**
     * Only facing and type are registered, while the game's chest also has a waterlogged state.
     */
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_51478_, f_51479_); }

    /** Where the other half is: a left half has it clockwise of its facing, a right half the other way. */
    public static Direction m_51584_(BlockState state) { // getConnectedDirection
        Direction facing = state.m_61143_(f_51478_);
        return state.m_61143_(f_51479_) == ChestType.LEFT ? facing.m_122427_() : facing.m_122428_();
    }

    /**
     * Always the single chest's box, even for one half of a double chest; in the game that half's
     * shape reaches the edge it shares with its partner.
     */
    @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83048_(1.0D / 16, 0.0D, 1.0D / 16, 15.0D / 16, 14.0D / 16, 15.0D / 16);
    }

    @Override public net.minecraft.world.level.block.entity.BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ChestBlockEntity(pos, state); } // newBlockEntity
    @Override public RenderShape m_7514_(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; } // getRenderShape

    /**
     * combine: the chest's block entity alone, or with its other half when the neighbour the type
     * points at is the same block, facing the same way, as the opposite half; the right half comes
     * first. Nothing here sits on or above a chest to block it, so the flag changes nothing.
     */
    public DoubleBlockCombiner.NeighborCombineResult<? extends ChestBlockEntity> m_5641_(BlockState state, Level level, BlockPos pos, boolean ignoreBlocked) {
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) return none();
        ChestType type = state.m_61143_(f_51479_);
        if (type == ChestType.SINGLE) return single(chest);
        BlockPos otherPos = pos.m_121945_(m_51584_(state));
        BlockState other = level.m_8055_(otherPos);
        ChestType opposite = type == ChestType.LEFT ? ChestType.RIGHT : ChestType.LEFT;
        if (other.m_60713_(this) && other.m_61143_(f_51479_) == opposite && other.m_61143_(f_51478_) == state.m_61143_(f_51478_) && level.m_7702_(otherPos) instanceof ChestBlockEntity partner)
            return type == ChestType.RIGHT ? pair(chest, partner) : pair(partner, chest);
        return single(chest);
    }

    /** getMenuProvider: a single chest is its own provider; a double chest opens six rows over both halves when both let the player in. */
    public MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) {
        return m_5641_(state, level, pos, false).m_5649_(new DoubleBlockCombiner.Combiner<ChestBlockEntity, MenuProvider>() {
            @Override public MenuProvider m_6959_(ChestBlockEntity first, ChestBlockEntity second) {
                Component title = first.m_8077_() ? first.m_5446_() : second.m_8077_() ? second.m_5446_() : Component.m_237115_("container.chestDouble");
                return new SimpleMenuProvider((id, inventory, player) -> {
                    if (!first.m_7525_(player) || !second.m_7525_(player)) return null;
                    first.m_59640_(player);
                    second.m_59640_(player);
                    return new ChestMenu(MenuType.GENERIC_9x6, id, inventory, new CompoundContainer(first, second), 6);
                }, title);
            }
            @Override public MenuProvider m_7693_(ChestBlockEntity single) { return single; }
            @Override public MenuProvider m_6502_() { return null; }
        });
    }

    /** use: on the server the chest's menu opens for the player. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) return InteractionResult.SUCCESS;
        MenuProvider provider = m_7246_(state, level, pos);
        // Unlike the game's chest, no open-chest statistic is counted and nearby piglins are not
        // angered here.
        if (provider != null && player instanceof ServerPlayer serverPlayer) NetworkHooks.openScreen(serverPlayer, provider, pos);
        return InteractionResult.CONSUME;
    }

    private static <S> DoubleBlockCombiner.NeighborCombineResult<S> single(S single) {
        return new DoubleBlockCombiner.NeighborCombineResult<>() {
            @Override public <T> T m_5649_(DoubleBlockCombiner.Combiner<? super S, T> combiner) { return combiner.m_7693_(single); }
        };
    }

    private static <S> DoubleBlockCombiner.NeighborCombineResult<S> pair(S first, S second) {
        return new DoubleBlockCombiner.NeighborCombineResult<>() {
            @Override public <T> T m_5649_(DoubleBlockCombiner.Combiner<? super S, T> combiner) { return combiner.m_6959_(first, second); }
        };
    }

    private static <S> DoubleBlockCombiner.NeighborCombineResult<S> none() {
        return new DoubleBlockCombiner.NeighborCombineResult<>() {
            @Override public <T> T m_5649_(DoubleBlockCombiner.Combiner<? super S, T> combiner) { return combiner.m_6502_(); }
        };
    }
}
