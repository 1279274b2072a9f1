// Stand-in for Minecraft's BannerBlockEntity (host): the cloth of a banner; its patterns are not kept here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BannerBlockEntity extends BlockEntity {
    /**
     * Keeps no base colour either, unlike Minecraft's banner entity.
     */
    public BannerBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BANNER, pos, state); }
}
