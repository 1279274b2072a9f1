// Stand-in for Minecraft's Fluids (host): the game's fluids the mod names: none, and still water (the stand-in's water does not flow).
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public final class Fluids {
    public static final Fluid f_76191_ = register("empty", new EmptyFluid()); // EMPTY
    public static final Fluid f_76193_ = register("water", new Water()); // WATER

    private Fluids() {}

    private static Fluid register(String id, Fluid fluid) { return ((ForgeRegistry<Fluid>) ForgeRegistries.FLUIDS).register(new ResourceLocation(id), fluid); }

    /** A full source of water: 8 of 9 parts high, as the game's still water is. There is no bucket item here. */
    private static final class Water extends Fluid {
        private static final FluidType TYPE = new FluidType(FluidType.Properties.create());

        @Override public FluidType getFluidType() { return TYPE; }
        @Override public Item m_6859_() { return Items.f_41852_; }
        @Override public int m_6718_(LevelReader level) { return 5; }
        @Override protected float m_6752_() { return 100.0F; }
        @Override public int m_7430_(FluidState state) { return 8; }
        @Override public boolean m_7444_(FluidState state) { return true; }
        @Override protected BlockState m_5804_(FluidState state) { return Blocks.f_49990_.m_49966_(); }
        /**
         * This always gives false, while the game's water lets a fluid that is not water replace
         * it from direction DOWN.
         */
        @Override protected boolean m_5486_(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) { return false; }
        @Override public float m_7427_(FluidState state) { return 8 / 9.0F; }
        /**
         * The block above is ignored, while the game's water gives full height 1 when the same
         * fluid sits over it.
         */
        @Override public float m_6098_(FluidState state, BlockGetter level, BlockPos pos) { return m_7427_(state); }
        @Override public VoxelShape m_7999_(FluidState state, BlockGetter level, BlockPos pos) { return Shapes.m_83048_(0, 0, 0, 1, m_7427_(state), 1); }
        @Override protected Vec3 m_7000_(BlockGetter level, BlockPos pos, FluidState state) { return Vec3.f_82478_; }
    }
}
