// Stand-in for Minecraft's Blocks (host): the game's blocks that the mod names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Blocks {
    public static final Block f_50016_ = register("air", new AirBlock()); // AIR
    /** Fire has no item and nothing collides with it. */
    public static final Block f_50084_ = register("soul_fire", new Block() { // SOUL_FIRE
        @Override public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83040_(); }
    });

    private Blocks() {}

    private static Block register(String id, Block block) { return ((ForgeRegistry<Block>) ForgeRegistries.BLOCKS).register(new ResourceLocation(id), block); }
}
