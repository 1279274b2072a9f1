package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

/// Position views of inventories for golem call sites, preferring [GolemItemTransfer] handlers
/// and falling back to plain container wrappers.
public class GolemInventoryViews {
    private GolemInventoryViews() {}

    /// Whether a loaded position holds a container or exposes an item handler on any side.
    public static boolean exists(ServerLevel level, BlockPos pos) {
        if (!level.m_151570_(pos) && level.m_46805_(pos)) {
            if (level.m_7702_(pos) instanceof Container) {
                return true;
            }
            // A handler may exist only on particular faces, so a miss without a face still tries
            // all six.
            if (GolemItemTransfer.at(level, pos, null) != null) {
                return true;
            }
            for (Direction face : Direction.values()) {
                if (GolemItemTransfer.at(level, pos, face) != null) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /// Item handler for the position and face, or null for an absent or non-inventory target.
    public static IItemHandler single(ServerLevel level, BlockPos pos, Direction face) {
        // A null position is accepted and yields null.
        if (pos == null || !level.m_46805_(pos) || level.m_151570_(pos)) {
            return null;
        }
        IItemHandler handler = GolemItemTransfer.at(level, pos, face);
        if (handler != null) {
            return handler;
        }
        BlockEntity entity = level.m_7702_(pos);
        // The sided wrapper is used only when a face is given. Without one, a WorldlyContainer is
        // wrapped as a whole container.
        if (entity instanceof WorldlyContainer inventory && face != null) {
            return new SidedInvWrapper(inventory, face);
        }
        if (entity instanceof Container inventory) {
            return new InvWrapper(inventory);
        }
        return GolemItemTransfer.at(level, pos, face);
    }

    /// The other half of a double chest at the position; null for a single chest, an unloaded
    /// or mismatched neighbour, or a non-chest.
    public static BlockPos partner(ServerLevel level, BlockPos pos) {
        if (!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof ChestBlockEntity)) {
            return null;
        }
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof ChestBlock)
                || state.m_61143_(ChestBlock.f_51479_) == ChestType.SINGLE) {
            return null;
        }
        BlockPos partner = pos.m_121945_(ChestBlock.m_51584_(state));
        if (!level.m_46805_(partner)) {
            return null;
        }
        // The partner must be the same block with the same facing and the opposite half.
        BlockState other = level.m_8055_(partner);
        return other.m_60713_(state.m_60734_())
                && other.m_61143_((Property) ChestBlock.f_51478_)
                == state.m_61143_((Property) ChestBlock.f_51478_)
                && other.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE
                && other.m_61143_(ChestBlock.f_51479_) != state.m_61143_(ChestBlock.f_51479_)
                && level.m_7702_(partner) instanceof ChestBlockEntity
                ? partner : null;
    }

    /// Whether both positions name the same inventory, counting both halves of a double chest.
    public static boolean same(ServerLevel level, BlockPos first, BlockPos second) {
        // Only the partner of first is looked up. Equal positions match without touching the
        // level.
        return first != null && second != null
                && (first.equals(second) || second.equals(partner(level, first)));
    }
}
