package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;

/** The item moves golems make, through the item handlers blocks expose. */
public final class GolemItemTransfer {
	private GolemItemTransfer() {}

	/** The item handler the block entity offers on that face (null: unsided), or null for none. */
	public static IItemHandler at(ServerLevel level, BlockPos pos, Direction face) {
		BlockEntity entity = level.m_7702_(pos);
		return entity == null ? null : entity.getCapability(ForgeCapabilities.ITEM_HANDLER, face).resolve().orElse(null);
	}
}
