// Stand-in for Minecraft's EmptyFluid (host): the fluid of Fluids.EMPTY, no fluid at all.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.fluids.FluidType;

public class EmptyFluid extends Fluid {
    /**
     * This is a private type of its own, while the empty fluid under Forge returns the shared
     * ForgeMod.EMPTY_TYPE.
     */
    private static final FluidType TYPE = new FluidType(FluidType.Properties.create().density(0).viscosity(0));

    @Override public FluidType getFluidType() { return TYPE; }
    @Override public Item m_6859_() { return Items.f_41852_; }
    @Override public int m_6718_(LevelReader level) { return 0; }
    @Override protected float m_6752_() { return 0.0F; }
    @Override public int m_7430_(FluidState state) { return 0; }
    @Override public boolean m_7444_(FluidState state) { return false; }
    @Override protected BlockState m_5804_(FluidState state) { return Blocks.f_50016_.m_49966_(); }
    @Override protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) { return true; }
    @Override public float m_7427_(FluidState state) { return 0.0F; }
    @Override public float m_6098_(FluidState state, BlockGetter level, BlockPos pos) { return 0.0F; }
    @Override public VoxelShape m_7999_(FluidState state, BlockGetter level, BlockPos pos) { return Shapes.m_83040_(); }
    @Override protected Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState state) { return Vec3.f_82478_; }
}
