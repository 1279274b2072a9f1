// Stand-in for Minecraft's SignBlockEntity (host): the text holder of a sign; the text is not kept here.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    /**
     * No waxed flag either, unlike Minecraft's sign entity.
     */
    public SignBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.f_58924_, pos, state); }

    protected SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }
}
