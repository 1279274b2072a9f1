/*
 * Creates an AlchemyFurnaceBlockEntity for each placed block, hands out a ticker that drives that
 * entity's tick(), and opens the entity's menu on use. The menu is opened with the block position,
 * which the client side of the menu reads.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/** The alchemical furnace, under a stack of alembics; using it opens its menu, whose client side reads the furnace's position. */
public class AlchemyFurnaceBlock extends Block implements EntityBlock {
    public AlchemyFurnaceBlock() { super(BlockBehaviour.Properties.m_284310_()); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new AlchemyFurnaceBlockEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the furnace's own entity type gets a ticker. The ticker is handed out on both
        // sides, and tick() itself returns early on the client.
        return type == TCArcane.ALCHEMY_FURNACE_ENTITY.get() ? (world, pos, blockState, furnace) -> ((AlchemyFurnaceBlockEntity) furnace).tick() : null;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The screen is opened from the server only; NetworkHooks writes pos into the extra data
        // sent to the client.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof AlchemyFurnaceBlockEntity furnace)
            NetworkHooks.openScreen(serverPlayer, furnace, pos);
        // Both sides report success, with the side-dependent result chosen by the level's client
        // flag.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
