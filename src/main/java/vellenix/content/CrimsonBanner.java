/*
 * Plants a red standing banner at a given rotation, but only in air and where the banner can
 * stand.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The crimson cult's banner: a red standing banner the cultist portal plants around itself. */
public final class CrimsonBanner {
    private CrimsonBanner() {
    }

    /**
     * Plants a banner turned rotation sixteenths of a full turn (0 faces south). It is planted only in
     * air and where a banner can stand, so a place in the ground or over a drop gets none.
     */
    public static void place(ServerLevel level, BlockPos pos, int rotation) {
        // floorMod keeps any int within 0 to 15, so -1 becomes 15 and 17 becomes 1, instead of an
        // out-of-range rotation.
        BlockState banner = Blocks.RED_BANNER.m_49966_().m_61124_(BannerBlock.ROTATION, Math.floorMod(rotation, 16));
        if (level.m_46859_(pos) && banner.m_60710_(level, pos)) level.m_7731_(pos, banner, 3);
    }
}
