/*
 * Helper for client-side menu constructors. It reads the block position from the menu's buffer and
 * returns the block entity of the requested class at that position in the client's level. When no
 * such entity is found, it returns a detached one that the factory builds for the block's default
 * state.
 */
package vellenix.content;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The client side of a block's menu finds the block entity from the position the server wrote when it opened the screen. */
public final class MenuBlockEntities {
    private MenuBlockEntities() {}

    /**
     * The block entity of that class at the position in the player's level. When the client does
     * not hold it (yet), a detached one made for the block's default state stands in, so the screen
     * opens empty instead of failing; it has no level, so the menu soon finds it no longer valid.
     */
    public static <T extends BlockEntity> T resolve(Inventory inventory, FriendlyByteBuf data, Class<T> type, Block block, BiFunction<BlockPos, BlockState, T> factory) {
        // The position is the only value read here, so whatever opened the menu must have written
        // a block position at the buffer's current read point.
        BlockPos pos = data.m_130135_();
        BlockEntity entity = inventory.f_35978_.m_9236_().m_7702_(pos);
        // isInstance rejects null as well, so a missing entity and an entity of the wrong class
        // both go to the factory.
        return type.isInstance(entity) ? type.cast(entity) : factory.apply(pos, block.m_49966_());
    }
}
