/*
 * Block of the arcane workbench. On the server, a use opens the block entity's menu through
 * Forge's NetworkHooks and writes the position into the opening data. The client does not open
 * anything itself. Breaking or replacing the block drops every non-empty slot.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/** The arcane workbench. A click opens its menu; the client's screen reads the position from the opening data. */
public class ArcaneWorkbenchBlock extends Block implements EntityBlock {
    public ArcaneWorkbenchBlock() { super(BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 10.0F)); }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return new ArcaneWorkbenchBlockEntity(pos, state); }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!(level.m_7702_(pos) instanceof ArcaneWorkbenchBlockEntity table)) return InteractionResult.PASS;
        // Only a server player opens the screen, and the position passed here becomes the opening
        // data.
        if (player instanceof ServerPlayer server) NetworkHooks.openScreen(server, table, pos);
        // The result depends only on which side is running.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** The grid and the wand fall out when the workbench is broken or replaced; slot 9 is always empty. */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Loops over all m_6643_ slots, so the drops follow the container's size. Empty slots are
        // skipped.
        if (!newState.m_60713_(this) && level.m_7702_(pos) instanceof ArcaneWorkbenchBlockEntity table)
            for (int slot = 0; slot < table.m_6643_(); slot++)
                if (!table.m_8020_(slot).m_41619_())
                    Containers.m_18992_(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, table.m_8016_(slot));
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }
}
